/*
 * Builds a bottom-sheet body for one dive site. Missing or unusable values collapse to a shared
 * "unknown" text, or drop a line entirely. Each fact row is a label and value pair drawn by the
 * private SheetFact helper. Optional callbacks decide which action buttons exist, while Close is
 * always present and calls onDismiss.
 */
package com.elronex.app.ui.map

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.elronex.app.R
import com.elronex.app.data.remote.dto.ExploreDiveSite
import com.elronex.app.ui.explore.distanceKm
import java.util.Locale

/**
 * A dive site's details in a bottom sheet: place and distance, description, depth, level, type and rating, then
 * the actions the caller offers (each is shown only when given) and Close.
 */
@Composable
fun MapSiteDetailSheet(
    site: ExploreDiveSite,
    userLatLng: Pair<Double, Double>? = null,
    onShowOnMap: (() -> Unit)? = null,
    onAddLog: (() -> Unit)? = null,
    onReportInaccuracy: (() -> Unit)? = null,
    onDismiss: () -> Unit,
) {
    // This single placeholder stands in for a missing difficulty, depth, type or rating.
    val unknown = stringResource(R.string.explore_unknown)
    // Matching is case-insensitive, so "Advanced" gets the translated label; any other non-null
    // value is shown as given.
    val difficulty = when (site.difficulty?.lowercase()) {
        "beginner" -> stringResource(R.string.explore_beginner)
        "intermediate" -> stringResource(R.string.explore_intermediate)
        "advanced" -> stringResource(R.string.explore_advanced)
        "expert" -> stringResource(R.string.explore_expert)
        else -> site.difficulty ?: unknown
    }
    Column(Modifier.fillMaxWidth().padding(horizontal = 20.dp).padding(bottom = 24.dp)) {
        Text(site.name, style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.SemiBold)
        // Location and distance are each dropped when null and joined with " · "; the distance
        // appears only when distanceKm returns a value.
        val place = listOfNotNull(
            site.locationLabel,
            distanceKm(userLatLng, site)?.let { stringResource(R.string.explore_distance_km, it) },
        ).joinToString(" · ")
        // When both parts are missing, the joined string is empty and the line is skipped.
        if (place.isNotEmpty()) Text(place, color = MaterialTheme.colorScheme.onSurfaceVariant)
        // A blank description is replaced by the "no description" text rather than left as an
        // empty gap.
        Text(
            site.description.ifBlank { stringResource(R.string.explore_no_description) },
            modifier = Modifier.padding(vertical = 12.dp),
        )
        // A depth of 30 shows as "30 m"; null shows the placeholder.
        SheetFact(stringResource(R.string.explore_max_depth), site.maxDepthMeters?.let { "$it m" } ?: unknown)
        SheetFact(stringResource(R.string.explore_difficulty), difficulty)
        // A blank dive type counts as unknown.
        SheetFact(stringResource(R.string.explore_filter_type), site.diveType.ifBlank { unknown })
        // A rating of zero or below counts as unrated. Locale.US keeps a dot as the decimal mark,
        // so 4.56 shows as "4.6" on every device.
        SheetFact(
            stringResource(R.string.explore_rating),
            site.rating.takeIf { it > 0 }?.let { String.format(Locale.US, "%.1f", it) } ?: unknown,
        )
        // The buttons stack in a fixed order; a null callback removes its button instead of
        // disabling it.
        Column(Modifier.padding(top = 12.dp)) {
            onShowOnMap?.let { OutlinedButton(it, Modifier.fillMaxWidth()) { Text(stringResource(R.string.explore_show_on_map)) } }
            onAddLog?.let { OutlinedButton(it, Modifier.fillMaxWidth()) { Text(stringResource(R.string.map_add_log)) } }
            onReportInaccuracy?.let {
                TextButton(it, Modifier.fillMaxWidth()) { Text(stringResource(R.string.dive_site_report_inaccuracy)) }
            }
            // Close is the only action that is always shown.
            TextButton(onDismiss, Modifier.fillMaxWidth()) { Text(stringResource(R.string.common_close)) }
        }
    }
}

/**
 * One fact line: the label takes the leftover width, so values line up against the right edge.
 */
@Composable
private fun SheetFact(label: String, value: String) {
    Row(Modifier.fillMaxWidth().padding(vertical = 3.dp)) {
        Text(label, Modifier.weight(1f), color = MaterialTheme.colorScheme.onSurfaceVariant)
        Text(value, fontWeight = FontWeight.Medium)
    }
}
