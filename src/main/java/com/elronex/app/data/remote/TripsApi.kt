/*
 * Declares the Retrofit calls for trips (list, fetch, create, edit, delete, join), a dive centre's
 * public page, instructors and courses, and the admin's course management. Trip and course writes
 * send untyped maps, so their field names rest with the callers.
 */
package com.elronex.app.data.remote

import com.elronex.app.data.remote.dto.AdminCourseDto
import com.elronex.app.data.remote.dto.CourseListItemDto
import com.elronex.app.data.remote.dto.DiveCenterInstructorDto
import com.elronex.app.data.remote.dto.DiveCenterItemDto
import com.elronex.app.data.remote.dto.TripListItemDto
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/** Trips, and the public side of a dive centre (its page, instructors and courses). */
interface TripsApi {
    /**
     * A null centerId is left out of the URL, so no centre filter is sent.
     */
    @GET("api/trips")
    suspend fun listTrips(@Query("centerId") centerId: String?): List<TripListItemDto>

    @GET("api/trips/{id}")
    suspend fun getTrip(@Path("id") id: String): TripListItemDto

    @POST("api/trips")
    suspend fun createTrip(@Body body: Map<String, @JvmSuppressWildcards Any?>): TripListItemDto

    @PATCH("api/trips/{id}")
    suspend fun updateTrip(@Path("id") id: String, @Body body: Map<String, @JvmSuppressWildcards Any?>): TripListItemDto

    @DELETE("api/trips/{id}")
    suspend fun deleteTrip(@Path("id") id: String)

    /**
     * Join answers the trip itself, so the caller can show its new state without a second fetch.
     */
    @POST("api/trips/{id}/join")
    suspend fun joinTrip(@Path("id") id: String): TripListItemDto

    @GET("api/dive-centers/{id}")
    suspend fun getDiveCenter(@Path("id") id: String): DiveCenterItemDto

    @GET("api/dive-centers/{id}/instructors")
    suspend fun listInstructors(@Path("id") id: String): List<DiveCenterInstructorDto>

    @GET("api/dive-centers/{id}/courses")
    suspend fun listCourses(@Path("id") id: String): List<CourseListItemDto>

    /**
     * Same path as listCourses; only the status query and the AdminCourseDto answer set the two
     * apart.
     */
    @GET("api/dive-centers/{id}/courses")
    suspend fun adminListCourses(@Path("id") id: String, @Query("status") status: String): List<AdminCourseDto>

    @GET("api/dive-centers/{id}/courses/{courseId}")
    suspend fun adminGetCourse(@Path("id") id: String, @Path("courseId") courseId: String): AdminCourseDto

    @POST("api/dive-centers/{id}/courses")
    suspend fun adminCreateCourse(@Path("id") id: String, @Body body: Map<String, @JvmSuppressWildcards Any?>): AdminCourseDto

    @PATCH("api/dive-centers/{id}/courses/{courseId}")
    suspend fun adminUpdateCourse(@Path("id") id: String, @Path("courseId") courseId: String, @Body body: Map<String, @JvmSuppressWildcards Any?>): AdminCourseDto
}
