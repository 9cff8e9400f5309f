/*
 * Lists and creates reviews through ReviewsApi, passing the target type and id as given.
 */
package com.elronex.app.data

import com.elronex.app.AppGraph
import com.elronex.app.data.remote.dto.ReviewDto

/** Reviews of a dive centre or an instructor (targetType "dive_center" / "instructor"). */
class ReviewsRepository(private val graph: AppGraph) {
    suspend fun listReviews(targetType: String, targetId: String): List<ReviewDto> =
        graph.reviewsApi().list(targetType, targetId)

    /**
     * The rating is sent as given; any range check is left to the server.
     */
    suspend fun createReview(targetType: String, targetId: String, rating: Int, text: String): ReviewDto =
        graph.reviewsApi().create(mapOf("targetType" to targetType, "targetId" to targetId, "rating" to rating, "text" to text))
}
