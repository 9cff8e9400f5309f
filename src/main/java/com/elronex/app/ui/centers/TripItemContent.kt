/*
 * Builds the row lambda for a lazy trip list, wrapping each indexed trip's TripListCard in padding
 * with a click handler.
 */
package com.elronex.app.ui.centers

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.elronex.app.data.remote.dto.TripListItemDto
import com.elronex.app.ui.trips.TripListCard

internal fun TripItemContent(
    items: List<TripListItemDto>,
    innerNav: NavController,
): @Composable LazyItemScope.(Int) -> Unit = { index ->
    val trip = items[index]
    Box(Modifier.padding(horizontal = 16.dp, vertical = 4.dp)) {
        // Keyed on innerNav and trip, so the handler is reused across recompositions and rebuilt
        // only when either changes.
        val onClick = remember(innerNav, trip) { TripDetailClick(innerNav, trip) }
        TripListCard(trip, onClick)
    }
}
