package com.elronex.app.data.repository

import com.elronex.app.AppGraph
import com.elronex.app.data.remote.dto.AdminCourseDto
import com.elronex.app.data.remote.dto.CourseListItemDto
import com.elronex.app.data.remote.dto.DiveCenterInstructorDto
import com.elronex.app.data.remote.dto.DiveCenterItemDto
import com.elronex.app.data.remote.dto.TripListItemDto
import retrofit2.HttpException

/** Trips (list, detail, create, edit, delete, join) and a dive centre's public data and courses. */
class TripsRepository(private val graph: AppGraph) {
    private val api get() = graph.tripsApi()

    suspend fun listTrips(centerId: String? = null): List<TripListItemDto> = api.listTrips(centerId)

    suspend fun getTrip(id: String): TripListItemDto = api.getTrip(id)

    suspend fun createTrip(body: Map<String, Any?>): TripListItemDto = api.createTrip(body)

    suspend fun updateTrip(id: String, body: Map<String, Any?>): TripListItemDto = api.updateTrip(id, body)

    suspend fun deleteTrip(id: String) = api.deleteTrip(id)

    suspend fun joinTrip(id: String): TripListItemDto = api.joinTrip(id)

    /** The dive centre the signed-in user manages ("" when none). */
    suspend fun getActiveCenterId(): String =
        (graph.authRepository.cachedUser()?.diveCenterId ?: graph.authRepository.me().diveCenterId).orEmpty()

    suspend fun adminListCourses(centerId: String, status: String): Result<List<AdminCourseDto>> =
        runCatching { api.adminListCourses(centerId, status) }

    suspend fun adminGetCourse(centerId: String, courseId: String): AdminCourseDto = api.adminGetCourse(centerId, courseId)

    /** Creates the course ([courseId] null) or changes the given fields of it. */
    suspend fun adminSaveCourse(centerId: String, courseId: String?, body: Map<String, Any?>): AdminCourseDto =
        if (courseId == null) api.adminCreateCourse(centerId, body) else api.adminUpdateCourse(centerId, courseId, body)

    /** Null when the server has no such centre. */
    suspend fun getDiveCenter(id: String): DiveCenterItemDto? = try {
        api.getDiveCenter(id)
    } catch (e: HttpException) {
        if (e.code() == 404) null else throw e
    }

    suspend fun listInstructors(centerId: String): List<DiveCenterInstructorDto> = api.listInstructors(centerId)

    suspend fun listCourses(centerId: String): List<CourseListItemDto> = api.listCourses(centerId)
}
