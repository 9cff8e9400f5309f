/*
 * Renders the trips list screen body as a padded lazy column of trip cards taken straight from the
 * UI state, with no filtering. Tapping a card navigates the inner nav controller to that trip's
 * detail route.
 */
package com.elronex.app.ui.trips

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.elronex.app.ui.navigation.InnerRoutes

/**
 * Body of the trips list screen: a list of cards that open [InnerRoutes.tripDetail].
 */
internal class TripsRouteListContent(
    private val state: State<TripsListUiState>,
    private val innerNav: NavController
) {
    @Composable
    operator fun BoxScope.invoke() {
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // Items come from the current trips in state. Ids key them, so ids must be unique, and
            // each card keeps its place when the list changes.
            items(state.value.trips, key = { it.id }) { trip ->
                TripListCard(trip = trip) {
                    innerNav.navigate(InnerRoutes.tripDetail(trip.id))
                }
            }
        }
    }
}
