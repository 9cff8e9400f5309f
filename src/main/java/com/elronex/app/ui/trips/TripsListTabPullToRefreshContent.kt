/*
 * Renders the Trips tab body as a lazy list: a header that edits the shared query and filter
 * states, then either the filtered trip cards or a message. The counts and the filtered list
 * arrive already computed.
 */
package com.elronex.app.ui.trips

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.elronex.app.data.remote.dto.TripListItemDto
import com.elronex.app.ui.navigation.InnerRoutes

/**
 * Content of the Trips tab inside PullToRefreshBox: the list with search filters in its header.
 */
internal class TripsListTabPullToRefreshContent(
    private val totalTrips: Int,
    private val openTrips: Int,
    private val fullTrips: Int,
    private val filteredTrips: List<TripListItemDto>,
    private val state: State<TripsListUiState>,
    private val innerNav: NavController,
    private val query: MutableState<String>,
    private val filter: MutableState<TripsListFilter>
) {
    @Composable
    operator fun BoxScope.invoke() {
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            item(key = "search_filters") {
                TripsListSearchFilters(totalTrips, openTrips, fullTrips, query, filter)
            }
            // The message shows only when trips exist but the filter removed all of them. With no
            // trips at all, the else branch runs over an empty list, so only the header shows.
            if (filteredTrips.isEmpty() && state.value.trips.isNotEmpty()) {
                item(key = "filter_empty") {
                    FilterEmptyMessage()
                }
            } else {
                // Trip ids are the item keys, so they must be unique within the list.
                items(filteredTrips, key = { it.id }) { trip ->
                    TripListCard(trip = trip) {
                        // Each card opens the detail route for its own trip id.
                        innerNav.navigate(InnerRoutes.tripDetail(trip.id))
                    }
                }
            }
        }
    }
}
