/*
 * Declares the Retrofit calls that list one target's reviews, named by type and id, and post a
 * review as an untyped map.
 */
package com.elronex.app.data.remote

import com.elronex.app.data.remote.dto.ReviewDto
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface ReviewsApi {
    @GET("api/reviews")
    suspend fun list(@Query("targetType") targetType: String, @Query("targetId") targetId: String): List<ReviewDto>

    @POST("api/reviews")
    suspend fun create(@Body body: Map<String, @JvmSuppressWildcards Any?>): ReviewDto
}
