/*
 * Supplies the pieces of a dive centre's public page: centre info with tappable contacts, the
 * reviews block, section headers, and per-item rows for courses, instructors and trips. The
 * LazyItemScope item functions wrap a single entry in a one-element list and call a list-based
 * content builder at index 0. Clicks are small classes implementing () -> Unit: CourseClick writes
 * the selected-course state that the route watches for its dialog, and InstructorClick navigates
 * to the instructor's public page. CenterReviews reads and writes MutableStates that the caller
 * owns.
 */
package com.elronex.app.ui.centers

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import coil.compose.AsyncImage
import com.elronex.app.R
import com.elronex.app.data.remote.dto.CourseListItemDto
import com.elronex.app.data.remote.dto.DiveCenterInstructorDto
import com.elronex.app.data.remote.dto.DiveCenterItemDto
import com.elronex.app.data.remote.dto.ReviewDto
import com.elronex.app.data.remote.dto.TripListItemDto
import com.elronex.app.ui.navigation.InnerRoutes
import com.elronex.app.ui.reviews.ReviewListRow
import com.elronex.app.util.absoluteMediaUrl

/**
 * Calls the content PhotoRow returns, in this item scope.
 */
@Composable
internal fun LazyItemScope.CenterPhotos(photos: List<String>, state: State<DiveCenterPublicUiState>) = PhotoRow(photos, state)(this)

/** Description, address and contacts (each opens its app). */
@Composable
internal fun CenterInfo(center: DiveCenterItemDto) {
    val context = LocalContext.current
    Column(Modifier.padding(horizontal = 16.dp, vertical = 8.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
        center.description?.takeIf { it.isNotBlank() }?.let { Text(it) }
        // Null and blank parts are dropped before joining: no address, city "Town" and country
        // "Land" give "Town, Land", and when nothing is left the line is not shown.
        val place = listOfNotNull(center.address, center.city, center.country).filter { it.isNotBlank() }.joinToString(", ")
        if (place.isNotBlank()) Text(place, color = MaterialTheme.colorScheme.onSurfaceVariant)
        // Only an explicit true shows nitrox; null counts as no.
        if (center.nitroxAvailable == true) Text(stringResource(R.string.dive_center_public_nitrox))
        // Each contact pairs its shown text with a URI: phone as tel:, email as mailto:, website
        // unchanged; entries with blank text are skipped, and a tap hands the URI to openUri.
        listOfNotNull(
            center.phone?.let { it to "tel:$it" },
            center.email?.let { it to "mailto:$it" },
            center.website?.let { it to it },
        ).filter { it.first.isNotBlank() }.forEach { (label, uri) ->
            Text(
                label,
                color = MaterialTheme.colorScheme.primary,
                modifier = Modifier.clickable { openUri(context, uri) },
            )
        }
    }
}

private fun openUri(context: Context, uri: String) {
    // NEW_TASK lets this start from a non-Activity context, and runCatching swallows the exception
    // thrown when no app handles the URI, so such a tap does nothing.
    runCatching { context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(uri)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)) }
}

/** The reviews block: the list and, for signed-in users, writing one. */
@Composable
internal fun CenterReviews(
    context: Context,
    loggedIn: MutableState<Boolean>,
    showReviewDialog: MutableState<Boolean>,
    reviewsLoading: MutableState<Boolean>,
    reviews: MutableState<List<ReviewDto>>,
) {
    // Resolved during composition because stringResource can't be called inside the click lambda.
    val loginRequired = stringResource(R.string.review_login_required)
    Column(Modifier.padding(horizontal = 16.dp, vertical = 8.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(stringResource(R.string.explore_reviews), style = MaterialTheme.typography.titleMedium, modifier = Modifier.weight(1f))
            // The button is always shown; signed-out users get a toast instead of the dialog.
            OutlinedButton(onClick = {
                if (loggedIn.value) showReviewDialog.value = true else Toast.makeText(context, loginRequired, Toast.LENGTH_SHORT).show()
            }) { Text(stringResource(R.string.review_dialog_title)) }
        }
        // A spinner while loading, and the empty message only once loading is done and there are
        // none; rows below are drawn from whatever reviews holds.
        if (reviewsLoading.value) CircularProgressIndicator(Modifier.size(24.dp))
        else if (reviews.value.isEmpty()) Text(stringResource(R.string.explore_no_reviews_yet), color = MaterialTheme.colorScheme.onSurfaceVariant)
        reviews.value.forEach { ReviewListRow(it) }
    }
}

/**
 * Shared section title style; the four headers below differ only in their string resource.
 */
@Composable
private fun Header(res: Int) =
    Text(stringResource(res), style = MaterialTheme.typography.titleMedium, modifier = Modifier.padding(start = 16.dp, top = 16.dp, bottom = 4.dp))

@Composable internal fun CoursesHeader() = Header(R.string.dive_center_public_section_courses)
@Composable internal fun InstructorsHeader() = Header(R.string.dive_center_public_section_instructors)
@Composable internal fun UpcomingTripsHeader() = Header(R.string.dive_center_public_section_trips)
@Composable internal fun PastTripsHeader() = Header(R.string.dive_center_public_section_trips_past)

/**
 * Wraps the course in a one-element list and renders index 0 of the list-based builder in this
 * item scope; the instructor and trip items below do the same.
 */
@Composable
internal fun LazyItemScope.CourseItem(course: CourseListItemDto, selectedCourse: MutableState<CourseListItemDto?>) =
    CourseItemContent(listOf(course), selectedCourse)(this, 0)

@Composable
internal fun LazyItemScope.InstructorItem(
    inst: DiveCenterInstructorDto,
    innerNav: NavController,
    centerId: String,
    state: State<DiveCenterPublicUiState>,
) = InstructorItemContent(listOf(inst), innerNav, centerId, state)(this, 0)

@Composable
internal fun LazyItemScope.UpcomingTripItem(trip: TripListItemDto, innerNav: NavController) = TripItemContent(listOf(trip), innerNav)(this, 0)

/**
 * Uses the same builder as upcoming trips; only the section header differs.
 */
@Composable
internal fun LazyItemScope.PastTripItem(trip: TripListItemDto, innerNav: NavController) = TripItemContent(listOf(trip), innerNav)(this, 0)

/** Selecting a course opens its sheet. */
internal class CourseClick(
    private val course: CourseListItemDto,
    private val selectedCourse: MutableState<CourseListItemDto?>,
) : () -> Unit {
    // Setting the course is what makes DiveCenterPublicRoute show its dialog.
    override fun invoke() {
        selectedCourse.value = course
    }
}

@Composable
internal fun CourseCardContent(course: CourseListItemDto) {
    Column(Modifier.padding(12.dp)) {
        Text(course.name.orEmpty(), style = MaterialTheme.typography.titleSmall)
        // Level and price are joined with " · ": level "Beginner", price 300 and currency "EUR"
        // give "Beginner · 300 EUR"; without a currency, trim drops the trailing space, and with
        // neither field the line is not shown.
        val line = listOfNotNull(course.level, course.price?.let { "$it ${course.currency.orEmpty()}".trim() }).joinToString(" · ")
        if (line.isNotBlank()) Text(line, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
    }
}

internal class InstructorClick(
    private val nav: NavController,
    private val ins: DiveCenterInstructorDto,
    private val centerId: String,
) : () -> Unit {
    override fun invoke() {
        // Navigates by userId, falling back to the record's id when userId is blank.
        nav.navigate(InnerRoutes.instructorPublic(ins.userId.ifBlank { ins.id }, centerId))
    }
}

@Composable
internal fun InstructorRow(ins: DiveCenterInstructorDto, imageApiRoot: String, onClick: () -> Unit) {
    Row(
        Modifier.fillMaxWidth().clickable(onClick = onClick).padding(horizontal = 16.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // No image when the avatar URL is missing or blank; the path is resolved against
        // imageApiRoot by absoluteMediaUrl.
        ins.avatarUrl?.takeIf { it.isNotBlank() }?.let {
            AsyncImage(
                model = absoluteMediaUrl(imageApiRoot, it),
                contentDescription = null,
                modifier = Modifier.size(40.dp).clip(CircleShape),
                contentScale = ContentScale.Crop,
            )
        }
        // A blank or missing name shows a dash; the row and the button run the same onClick.
        Text(ins.name.orEmpty().ifBlank { "—" }, Modifier.weight(1f))
        TextButton(onClick = onClick) { Text(stringResource(R.string.dive_center_public_open_profile)) }
    }
}
