/*
 * Compose pieces for the trip screens: the card that sums up one trip in a list, the text helpers
 * tripPlace and tripDates, and small icons and labels. The card reads only the trip it is given,
 * keeps no state of its own and reports taps through onClick.
 */
package com.elronex.app.ui.trips

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.elronex.app.R
import com.elronex.app.data.remote.dto.TripListItemDto
import com.elronex.app.ui.theme.IosDesign

/** A trip in a list: title, type, place, dates, free spots and price. */
@Composable
fun TripListCard(trip: TripListItemDto, onClick: () -> Unit) {
    // The whole card is one click target.
    Card(Modifier.fillMaxWidth().clickable(onClick = onClick), shape = IosDesign.cardCorner) {
        Column(Modifier.padding(12.dp)) {
            Text(tripPlace(trip), style = MaterialTheme.typography.titleMedium)
            // Any type other than daily (case ignored) is labelled as safari and shows the yacht
            // instead of the hotel.
            val daily = trip.tripType.equals("daily", true)
            val stay = if (daily) trip.hotelLabel else trip.yachtLabel
            // The type label and the stay are joined by a middle dot. A null or blank stay drops
            // out, so a daily trip without a hotel shows only its type.
            Text(
                listOfNotNull(stringResource(if (daily) R.string.trip_create_type_daily else R.string.trip_create_type_safari), stay)
                    .filter { it.isNotBlank() }.joinToString(" · "),
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            Text(tripDates(trip), style = MaterialTheme.typography.bodySmall)
            // Spots show only when a total is known. The free count falls back to the total, so
            // totalSpots 10 with freeSpots null passes 10 and 10.
            if (trip.totalSpots != null) {
                Text(
                    stringResource(R.string.trip_spots_format, trip.freeSpots ?: trip.totalSpots, trip.totalSpots),
                    style = MaterialTheme.typography.bodySmall,
                )
            }
            // trim removes the trailing space when currency is null, so price 120 with no currency
            // shows "120".
            trip.price?.let { Text("$it ${trip.currency.orEmpty()}".trim(), style = MaterialTheme.typography.labelLarge) }
        }
    }
}

/** "Region, Country", the trip's headline. */
internal fun tripPlace(trip: TripListItemDto): String =
    listOfNotNull(trip.region, trip.country).filter { it.isNotBlank() }.joinToString(", ").ifBlank { "—" }

/**
 * take(10) keeps the yyyy-MM-dd part of an ISO date-time. A missing end leaves only the start, and
 * no dates at all give an empty string.
 */
internal fun tripDates(trip: TripListItemDto): String =
    listOfNotNull(trip.startDate?.take(10), trip.endDate?.take(10)).joinToString(" – ")

/** Shown when trips exist but none matches the search and filter. */
@Composable
internal fun FilterEmptyMessage() {
    Text(
        stringResource(R.string.trip_list_empty_filtered),
        modifier = Modifier.padding(vertical = 24.dp),
        color = MaterialTheme.colorScheme.onSurfaceVariant,
    )
}

/**
 * Content descriptions come from resources, so screen readers announce these icons in the app's
 * language.
 */
@Composable
internal fun TripsRouteBackIcon() = Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = stringResource(R.string.common_back))

@Composable
internal fun TripsRouteRefreshIcon() = Icon(Icons.Filled.Refresh, contentDescription = stringResource(R.string.common_refresh))

/** Delete icon of a managed trip row. */
@Composable
internal fun TripDeleteIcon() = Icon(Icons.Filled.Delete, contentDescription = stringResource(R.string.trip_delete_cd))

/** Label of the trip detail's edit button. */
@Composable
internal fun TripDetailEditLabel() = Text(stringResource(R.string.trip_manage_edit))
