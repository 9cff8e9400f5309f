/*
 * Edit button for trip detail that leads to the edit route for the trip id fixed at construction.
 */
package com.elronex.app.ui.trips

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.navigation.NavController

import com.elronex.app.ui.navigation.InnerRoutes

internal class TripDetailEditButton(
    private val innerNav: NavController,
    private val tripId: String,
    private val state: State<TripDetailUiState>,
) {

    @Composable
    operator fun invoke(scope: RowScope) {
        // When canManageTrip is false nothing is emitted, and the button reappears as soon as the
        // state flips back.
        if (state.value.canManageTrip) {
            TextButton(
                onClick = { innerNav.navigate(InnerRoutes.tripEdit(tripId)) }
            ) {
                TripDetailEditLabel()
            }
        }
    }
}
