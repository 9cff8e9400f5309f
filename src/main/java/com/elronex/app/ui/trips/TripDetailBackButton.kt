/*
 * Back button for trip detail that pops the inner navigation stack one entry, usable wherever a
 * composable lambda is expected.
 */
package com.elronex.app.ui.trips

import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.navigation.NavController

internal class TripDetailBackButton(
    private val innerNav: NavController,
) : @Composable () -> Unit {

    @Composable
    override fun invoke() {
        IconButton(
            onClick = { innerNav.popBackStack() }
        ) {
            TripsRouteBackIcon()
        }
    }
}
