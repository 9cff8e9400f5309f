/*
 * Lays out the dive center's statistics as a vertical list of label/value lines separated by faint
 * dividers. The rating, reviews, instructors, sites, trips and nitrox lines are always shown. The
 * price, certification agency, services and photos lines appear only when the center has data for
 * them. Values come from the DTO and from three caller-owned MutableState counters, which are read
 * during composition so the section recomposes when they change. Each optional line brings its own
 * leading divider, so no divider trails the last line when optional data is missing.
 */
package com.elronex.app.ui.profile

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource
import com.elronex.app.R
import com.elronex.app.data.remote.dto.DiveCenterItemDto

internal class DiveCenterStatsSection(
    private val center: DiveCenterItemDto,
    private val onPage: androidx.compose.ui.graphics.Color,
    private val muted: androidx.compose.ui.graphics.Color,
    private val instructorsCount: MutableState<Int>,
    private val affiliatedSitesCount: MutableState<Int>,
    private val tripsCount: MutableState<Int>,
) {
    // Each label is the formatted resource text up to its ": " separator; the value is shown separately.
    @Composable
    operator fun invoke() {
        // A missing rating shows as 0.0. The value is formatted with one decimal in the default
        // locale, so 4.25 becomes 4.3 under HALF_UP rounding, and some locales use a comma
        // separator.
        val ratingValue = center.averageRating ?: 0.0
        DiveCenterStatLine(
            label = stringResource(R.string.dive_center_admin_rating_value, ratingValue).substringBefore(": "),
            value = String.format("%.1f", center.averageRating ?: 0.0),
            onPage = onPage,
            muted = muted,
            leadingIcon = { Icon(imageVector = Icons.Filled.Star, contentDescription = null) },
        )
        // The outline color with its alpha set to 0.18; the same divider style separates every
        // line.
        HorizontalDivider(
            color = MaterialTheme.colorScheme.outline.copy(alpha = 0.18f),
        )
        // A null review count is treated as 0 for both the label's format argument and the shown
        // value.
        DiveCenterStatLine(
            label = stringResource(R.string.dive_center_admin_reviews_value, center.reviewCount ?: 0).substringBefore(": "),
            value = (center.reviewCount ?: 0).toString(),
            onPage = onPage,
            muted = muted,
        )
        HorizontalDivider(
            color = MaterialTheme.colorScheme.outline.copy(alpha = 0.18f),
        )
        DiveCenterStatLine(
            label = stringResource(R.string.dive_center_admin_instructors_value, instructorsCount.value).substringBefore(": "),
            value = instructorsCount.value.toString(),
            onPage = onPage,
            muted = muted,
        )
        HorizontalDivider(
            color = MaterialTheme.colorScheme.outline.copy(alpha = 0.18f),
        )
        DiveCenterStatLine(
            label = stringResource(R.string.dive_center_admin_affiliated_sites_value, affiliatedSitesCount.value).substringBefore(": "),
            value = affiliatedSitesCount.value.toString(),
            onPage = onPage,
            muted = muted,
        )
        HorizontalDivider(
            color = MaterialTheme.colorScheme.outline.copy(alpha = 0.18f),
        )
        DiveCenterStatLine(
            label = stringResource(R.string.dive_center_admin_trips_value, tripsCount.value).substringBefore(": "),
            value = tripsCount.value.toString(),
            onPage = onPage,
            muted = muted,
        )
        HorizontalDivider(
            color = MaterialTheme.colorScheme.outline.copy(alpha = 0.18f),
        )
        // The nitrox resource still needs its yes/no argument even though only the text before ":
        // " is kept. As a result, the yes/no text is resolved twice: once here for the label and
        // once below for the value.
        val nitroxLabel = stringResource(
            R.string.dive_center_admin_nitrox_value,
            if (center.nitroxAvailable == true) {
                stringResource(R.string.dive_center_admin_yes)
            } else {
                stringResource(R.string.dive_center_admin_no)
            }
        ).substringBefore(": ")
        // Only an explicit true counts as available; both null and false show the no text.
        val nitroxValue = if (center.nitroxAvailable == true) {
            stringResource(R.string.dive_center_admin_yes)
        } else {
            stringResource(R.string.dive_center_admin_no)
        }
        DiveCenterStatLine(
            label = nitroxLabel,
            value = nitroxValue,
            onPage = onPage,
            muted = muted,
        )
        val priceFrom = center.priceFrom
        // The price line and its divider are skipped entirely when priceFrom is null, while a
        // price of 0 is still shown. The formatCurrency result serves as both the label argument
        // and the displayed value.
        if (priceFrom != null) {
            HorizontalDivider(
                color = MaterialTheme.colorScheme.outline.copy(alpha = 0.18f),
            )
            val format = formatCurrency(priceFrom.toDouble())
            DiveCenterStatLine(
                label = stringResource(R.string.dive_center_admin_price_from_value, format).substringBefore(": "),
                value = format,
                onPage = onPage,
                muted = muted,
            )
        }
        // Null, empty and whitespace-only agencies all collapse to null, so the line is hidden for
        // any of them.
        val agency = center.certificationAgency.let { if (it.isNullOrBlank()) null else it }
        if (agency != null) {
            HorizontalDivider(
                color = MaterialTheme.colorScheme.outline.copy(alpha = 0.18f),
            )
            DiveCenterStatLine(
                label = stringResource(R.string.dive_center_admin_cert_agency_value, agency).substringBefore(": "),
                value = agency,
                onPage = onPage,
                muted = muted,
            )
        }
        // A null list is treated as empty, and blank entries are dropped before counting. For
        // example, ["boat", " ", ""] counts as 1, and the line is hidden when nothing remains.
        val nonBlankServices = (center.services ?: emptyList()).filter { it.isNotBlank() }
        if (nonBlankServices.isNotEmpty()) {
            HorizontalDivider(
                color = MaterialTheme.colorScheme.outline.copy(alpha = 0.18f),
            )
            DiveCenterStatLine(
                label = stringResource(R.string.dive_center_admin_services_count, nonBlankServices.size).substringBefore(": "),
                value = nonBlankServices.size.toString(),
                onPage = onPage,
                muted = muted,
            )
        }
        // Photos are counted as they are, without filtering out blank entries; a null list or an
        // empty list hides the line.
        val photoCount = center.photos?.size ?: 0
        if (photoCount > 0) {
            HorizontalDivider(
                color = MaterialTheme.colorScheme.outline.copy(alpha = 0.18f),
            )
            DiveCenterStatLine(
                label = stringResource(R.string.dive_center_admin_photos_count, photoCount).substringBefore(": "),
                value = photoCount.toString(),
                onPage = onPage,
                muted = muted,
            )
        }
    }
}
