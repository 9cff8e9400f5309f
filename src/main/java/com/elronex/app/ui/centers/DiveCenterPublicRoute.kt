/*
 * Builds a dive centre's public screen around DiveCenterPublicViewModel, plus screen-local state
 * kept with remember: the signed-in flag, the review dialog switch, the reviews and their loading
 * flag, and the selected course. These MutableStates are handed to the content, which sets them,
 * and this function reacts by showing the course dialog or the review dialog. One LaunchedEffect
 * per centre refreshes the view model, checks the token and loads reviews; sending a review posts
 * it, shows a toast and loads reviews again.
 */
package com.elronex.app.ui.centers

import android.widget.Toast
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.outlined.StarOutline
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.elronex.app.AppGraph
import com.elronex.app.R
import com.elronex.app.data.ReviewsRepository
import com.elronex.app.data.remote.dto.CourseListItemDto
import com.elronex.app.data.remote.dto.ReviewDto
import kotlinx.coroutines.launch

/** A dive centre's public page: info, photos, courses, instructors, trips, reviews (and writing one), chat. */
@Composable
fun DiveCenterPublicRoute(graph: AppGraph, centerId: String, innerNav: NavController) {
    // Keyed by centre, so pages for different centres on the back stack each get their own view
    // model.
    val vm: DiveCenterPublicViewModel = viewModel(key = "center_$centerId", factory = DiveCenterPublicViewModel.factory(graph, centerId))
    val state = vm.state.collectAsState()
    val context = LocalContext.current
    // Starts false, so until the effect has read the token, tapping to write a review shows the
    // sign-in toast.
    val loggedIn = remember { mutableStateOf(false) }
    val showReviewDialog = remember { mutableStateOf(false) }
    // Starts true so the spinner shows before the first load.
    val reviewsLoading = remember { mutableStateOf(true) }
    val reviews = remember { mutableStateOf<List<ReviewDto>>(emptyList()) }
    val selectedCourse = remember { mutableStateOf<CourseListItemDto?>(null) }
    val scope = rememberCoroutineScope()
    // Runs again only when centerId changes; refresh starts its own coroutine and returns, so the
    // token check and the review load here don't wait for the centre data.
    LaunchedEffect(centerId) {
        vm.refresh()
        loggedIn.value = !graph.tokenStore.getAccessToken().isNullOrBlank()
        loadReviews(graph, centerId, reviews)
        reviewsLoading.value = false
    }
    Scaffold(topBar = { DiveCenterTopBar(state, innerNav, centerId, loggedIn)() }) { padding ->
        DiveCenterPublicRouteContent(
            state, context, innerNav, centerId, vm, loggedIn, showReviewDialog, reviewsLoading, reviews, selectedCourse,
        )(padding)
    }
    // A selected course shows its card; dismissing and both buttons clear it, and booking also
    // opens the booking wizard with the centre and course ids in the route and a dash in each of
    // the two middle segments.
    selectedCourse.value?.let { course ->
        AlertDialog(
            onDismissRequest = { selectedCourse.value = null },
            title = { Text(course.name.orEmpty()) },
            text = { CourseCardContent(course) },
            confirmButton = {
                TextButton(onClick = {
                    selectedCourse.value = null
                    innerNav.navigate("booking_wizard/$centerId/-/-/${course.id}")
                }) { Text(stringResource(R.string.booking_title)) }
            },
            dismissButton = { TextButton(onClick = { selectedCourse.value = null }) { Text(stringResource(R.string.common_close)) } },
        )
    }
    // The dialog closes and the spinner shows before the request; a failure is caught by
    // runCatching and only changes the toast text, and reviews are loaded again after either
    // outcome.
    if (showReviewDialog.value) {
        ReviewDialog(
            onDismiss = { showReviewDialog.value = false },
            onSend = { rating, text ->
                showReviewDialog.value = false
                reviewsLoading.value = true
                scope.launch {
                    val sent = runCatching { ReviewsRepository(graph).createReview("dive_center", centerId, rating, text) }.isSuccess
                    Toast.makeText(context, context.getString(if (sent) R.string.review_sent else R.string.review_failed), Toast.LENGTH_SHORT).show()
                    loadReviews(graph, centerId, reviews)
                    reviewsLoading.value = false
                }
            },
        )
    }
}

/** Stars (1 to 5) and a comment. */
@Composable
private fun ReviewDialog(onDismiss: () -> Unit, onSend: (Int, String) -> Unit) {
    // Defaults to 5, so sending without tapping a star gives five stars.
    val rating = remember { mutableIntStateOf(5) }
    val text = remember { mutableStateOf("") }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(stringResource(R.string.review_dialog_title)) },
        text = {
            Column {
                Row {
                    (1..5).forEach { n ->
                        IconButton(onClick = { rating.intValue = n }) {
                            // Stars up to the rating are filled: with rating 3, stars 1 to 3 are
                            // filled and 4 and 5 are outlined; each star's description is its
                            // number.
                            Icon(if (n <= rating.intValue) Icons.Filled.Star else Icons.Outlined.StarOutline, contentDescription = "$n")
                        }
                    }
                }
                // An empty comment can be sent; the text is trimmed when passed to onSend.
                OutlinedTextField(text.value, { text.value = it }, placeholder = { Text(stringResource(R.string.review_comment_hint)) })
            }
        },
        confirmButton = {
            TextButton(onClick = { onSend(rating.intValue, text.value.trim()) }) { Text(stringResource(R.string.review_send)) }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text(stringResource(R.string.common_cancel)) } },
    )
}
