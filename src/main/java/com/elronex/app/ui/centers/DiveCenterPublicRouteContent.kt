/*
 * Renders the public screen for one dive center as the padding-taking content lambda of a screen.
 * It reads a shared UI state and picks one of four branches: a spinner during the first load, an
 * error panel with retry, the scrolling detail list, or a fallback spinner. The caller owns the
 * mutable states for login, review dialog, reviews and selected course, and they are passed on
 * unchanged to the child item composables.
 */
package com.elronex.app.ui.centers

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.elronex.app.R
import com.elronex.app.data.remote.dto.CourseListItemDto
import com.elronex.app.data.remote.dto.ReviewDto

internal class DiveCenterPublicRouteContent(
    private val state: State<DiveCenterPublicUiState>,
    private val context: Context,
    private val innerNav: NavController,
    private val centerId: String,
    private val vm: DiveCenterPublicViewModel,
    private val loggedIn: MutableState<Boolean>,
    private val showReviewDialog: MutableState<Boolean>,
    private val reviewsLoading: MutableState<Boolean>,
    private val reviews: MutableState<List<ReviewDto>>,
    private val selectedCourse: MutableState<CourseListItemDto?>,
) : @Composable (PaddingValues) -> Unit {
    @Composable
    override fun invoke(padding: PaddingValues) {
            // The spinner shows only while nothing else is available, so a refresh after a center
            // has loaded keeps the content on screen.
            if (state.value.loading && state.value.center == null && state.value.error == null) {
                Box(Modifier.fillMaxSize().padding(padding), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator()
                }
            } else if (state.value.error != null && state.value.center == null) {
                // The error panel shows only when no center is loaded. An error that arrives after
                // a center has loaded falls through to the content branch, so the older data stays
                // visible.
                Column(
                    modifier = Modifier.fillMaxSize().padding(padding).padding(24.dp),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    // "not_found" is treated as a code and replaced by a localized message. Any
                    // other error text is shown as it is.
                    val msg =
                        if (state.value.error == "not_found") {
                            stringResource(R.string.dive_center_public_not_found)
                        } else {
                            state.value.error ?: stringResource(R.string.common_error)
                        }
                    Text(msg)
                    Spacer(Modifier.height(12.dp))
                    // Retry asks the view model to reload. The result comes back through state,
                    // which recomposes this lambda.
                    TextButton(onClick = { vm.refresh() }) { Text(stringResource(R.string.common_retry)) }
                }
            } else if (state.value.center != null) {
                // The branch condition has just checked center for null. Taking a local copy lets
                // the items below use it without re-reading state.
                val center = state.value.center!!
                // Builds the list of photos to show (photos, or thumbnailUrl as a fallback)
                val photosList = center.photos?.filter { it.isNotBlank() } ?: emptyList()
                // For example, photos ["", "a.jpg"] gives ["a.jpg"]. Null or all-blank photos with
                // thumbnailUrl "t.jpg" gives ["t.jpg"]. With neither, the list is empty and the
                // photo item is skipped.
                val displayPhotos =
                    if (photosList.isNotEmpty()) {
                        photosList
                    } else if (!center.thumbnailUrl.isNullOrBlank()) {
                        listOf(center.thumbnailUrl)
                    } else {
                        emptyList()
                    }
                LazyColumn(
                    modifier = Modifier.fillMaxSize().padding(padding),
                    contentPadding = PaddingValues(bottom = 24.dp),
                ) {
                    if (displayPhotos.isNotEmpty()) {
                        item { CenterPhotos(displayPhotos, state) }
                    }
                    item { CenterInfo(center) }
                    // The reviews item is always emitted, even when no reviews are loaded.
                    item { CenterReviews(context, loggedIn, showReviewDialog, reviewsLoading, reviews) }
                    if (state.value.courses.isNotEmpty()) {
                        item { CoursesHeader() }
                        // Items are keyed by id so item state survives reordering. LazyColumn
                        // rejects duplicate keys, so ids must be unique within each list.
                        items(state.value.courses, key = { it.id }) { course ->
                            CourseItem(course, selectedCourse)
                        }
                    }
                    if (state.value.instructors.isNotEmpty()) {
                        item { InstructorsHeader() }
                        items(state.value.instructors, key = { it.id }) { inst ->
                            InstructorItem(inst, innerNav, centerId, state)
                        }
                    }
                    // Each section adds its header only when its list is non-empty, so no empty
                    // headers appear.
                    if (state.value.upcomingTrips.isNotEmpty()) {
                        item { UpcomingTripsHeader() }
                        items(state.value.upcomingTrips, key = { it.id }) { trip ->
                            UpcomingTripItem(trip, innerNav)
                        }
                    }
                    if (state.value.pastTrips.isNotEmpty()) {
                        item { PastTripsHeader() }
                        items(state.value.pastTrips, key = { it.id }) { trip ->
                            PastTripItem(trip, innerNav)
                        }
                    }
                }
            } else {
                // Reached when nothing is loading, there is no error and no center, for example
                // before the first load starts. A spinner is shown instead of a blank screen.
                Box(Modifier.fillMaxSize().padding(padding), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator()
                }
            }
    }
}
