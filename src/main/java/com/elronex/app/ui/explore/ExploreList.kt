package com.elronex.app.ui.explore

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.elronex.app.R
import com.elronex.app.data.remote.dto.ExploreDiveSite
import com.elronex.app.data.remote.dto.ExploreItemKind
import com.elronex.app.ui.theme.ExploreChromeColors
import java.util.Locale
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt

object DiveSitesIosStrings {
    const val SHOW_ALL = "Show all"
}

object DiveSitesIosTypography {
    val SubBody = TextStyle(fontSize = 15.sp)
}

@Composable
fun CountryItemText(country: String) {
    Text(country, style = DiveSitesIosTypography.SubBody)
}

/** Sites, centres or shops in the order given (the view model has sorted them), or the category's empty state. */
@Composable
fun ExploreList(
    chrome: ExploreChromeColors,
    category: ExploreCategory,
    sites: List<ExploreDiveSite>,
    userLatLng: Pair<Double, Double>?,
    @Suppress("UNUSED_PARAMETER") sort: ExploreSort,
    onSiteClick: (ExploreDiveSite) -> Unit,
    modifier: Modifier,
) {
    LazyColumn(modifier.background(chrome.listBackground)) {
        if (sites.isEmpty()) {
            item {
                val (title, body) = when (category) {
                    ExploreCategory.DIVE_SITES -> R.string.explore_empty_dive_sites_title to R.string.explore_empty_dive_sites_body
                    ExploreCategory.DIVE_CENTERS -> R.string.explore_empty_centers_title to R.string.explore_empty_centers_body
                    ExploreCategory.SHOPS -> R.string.explore_empty_shops_title to R.string.explore_empty_shops_body
                }
                Column(Modifier.fillMaxWidth().padding(32.dp)) {
                    Text(stringResource(title), style = MaterialTheme.typography.titleMedium, color = chrome.labelPrimary)
                    Text(stringResource(body), style = DiveSitesIosTypography.SubBody, color = chrome.labelSecondary)
                }
            }
        }
        items(
            sites.size,
            key = ExploreListKeyLookup({ "${it.kind}:${it.id}" }, sites),
            contentType = ExploreListContentTypeLookup(ExploreListNoContentType, sites),
        ) { i -> ExploreListItemContent(sites, chrome, userLatLng, onSiteClick)(this, i) }
    }
}

/** One row: name, place and distance from the user, and for a dive site its type, level, depth and rating. */
@Composable
fun SiteCard(
    chrome: ExploreChromeColors,
    site: ExploreDiveSite,
    userLatLng: Pair<Double, Double>?,
    onClick: () -> Unit,
) {
    val place = site.locationLabel ?: listOf(site.region, site.country).filter { it.isNotBlank() }.joinToString(", ")
    val distance = distanceKm(userLatLng, site)?.let { stringResource(R.string.explore_distance_km, it) }
    val facts = listOfNotNull(
        site.diveType.ifBlank { null },
        site.difficulty,
        site.maxDepthMeters?.let { "$it m" },
        site.rating.takeIf { it > 0 }?.let { String.format(Locale.US, "★ %.1f", it) },
    )
    Column(
        Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 12.dp),
    ) {
        Text(site.name, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold, color = chrome.labelPrimary)
        val line = listOfNotNull(place.ifBlank { null }, distance).joinToString(" · ")
        if (line.isNotEmpty()) Text(line, style = DiveSitesIosTypography.SubBody, color = chrome.labelSecondary)
        if (site.kind == ExploreItemKind.DIVE_SITE && facts.isNotEmpty()) {
            Text(facts.joinToString(" · "), style = DiveSitesIosTypography.SubBody, color = chrome.labelSecondary)
        }
    }
    HorizontalDivider(Modifier.padding(start = 16.dp))
}

/** A pill-shaped filter chip in the explore chrome. */
@Composable
fun IosExploreQuickFilterChip(
    chrome: ExploreChromeColors,
    label: String,
    selected: Boolean,
    onClick: () -> Unit,
) {
    Text(
        label,
        style = DiveSitesIosTypography.SubBody,
        color = if (selected) chrome.accentBlue else chrome.labelPrimary,
        fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Normal,
        modifier = Modifier
            .clip(RoundedCornerShape(16.dp))
            .background(if (selected) chrome.filterSelectedFill else chrome.filterInactiveFill)
            .clickable(onClick = onClick)
            .padding(horizontal = 14.dp, vertical = 7.dp),
    )
}

/** Great-circle distance in km from the user to the place, or null when either position is unknown. */
internal fun distanceKm(user: Pair<Double, Double>?, site: ExploreDiveSite): Double? {
    val (lat1, lon1) = user ?: return null
    val lat2 = site.latitude ?: return null
    val lon2 = site.longitude ?: return null
    val dLat = Math.toRadians(lat2 - lat1)
    val dLon = Math.toRadians(lon2 - lon1)
    val a = sin(dLat / 2).pow(2) + cos(Math.toRadians(lat1)) * cos(Math.toRadians(lat2)) * sin(dLon / 2).pow(2)
    return 2 * 6371.0 * asin(sqrt(a))
}
