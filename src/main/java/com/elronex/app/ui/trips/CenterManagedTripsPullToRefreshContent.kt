/*
 * Shows the trips from a shared list UI state as a scrolling column of rows, each pairing a trip
 * card with a delete button. The class only holds state handed in by its caller and reads it while
 * composing. Tapping a card opens that trip's detail route. The delete button never deletes
 * anything itself: it only stores the chosen trip in tripPendingDelete for whoever owns that state
 * to act on.
 */
package com.elronex.app.ui.trips

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController

import com.elronex.app.data.remote.dto.TripListItemDto
import com.elronex.app.ui.navigation.InnerRoutes

internal class CenterManagedTripsPullToRefreshContent(
    private val state: State<TripsListUiState>,
    private val innerNav: NavController,
    private val tripPendingDelete: MutableState<TripListItemDto?>,
    private val deleteInProgress: MutableState<Boolean>,
) {

    @Composable
    operator fun invoke(scope: BoxScope) {
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // Reading state.value here means a new trips list causes recomposition, so rows follow
            // the latest state.
            val trips = state.value.trips

            // Keying by id keeps each row tied to its trip when the list changes order or shrinks,
            // so ids must be unique within the list.
            items(trips, key = { it.id }) { dto ->
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The weight lets the card take all width left after the delete button is
                    // measured.
                    Box(modifier = Modifier.weight(1f)) {
                        TripListCard(dto, { innerNav.navigate(InnerRoutes.tripDetail(dto.id)) })
                    }
                    // Marks the trip for deletion; disabled while a delete is running
                    IconButton(
                        onClick = { tripPendingDelete.value = dto },
                        enabled = !deleteInProgress.value,
                    ) {
                        TripDeleteIcon()
                    }
                }
            }
        }
    }
}
