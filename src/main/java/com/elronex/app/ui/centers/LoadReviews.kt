package com.elronex.app.ui.centers

import androidx.compose.runtime.MutableState
import com.elronex.app.AppGraph
import com.elronex.app.data.ReviewsRepository
import com.elronex.app.data.remote.dto.ReviewDto
import kotlinx.coroutines.CancellationException

suspend fun loadReviews(
    graph: AppGraph,
    centerId: String,
    reviews: MutableState<List<ReviewDto>>,
) {
    // Any failure while loading shows an empty review list; a cancelled load stops here.
    val result = try {
        ReviewsRepository(graph).listReviews("dive_center", centerId)
    } catch (e: CancellationException) {
        throw e
    } catch (_: Throwable) {
        emptyList()
    }
    // Assigned only once loading ends, so the previous list stays in state until then.
    reviews.value = result
}
