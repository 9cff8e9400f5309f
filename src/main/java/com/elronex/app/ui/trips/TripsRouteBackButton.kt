package com.elronex.app.ui.trips

import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.navigation.NavController

/** The back button in the trips screen's top bar. */
internal class TripsRouteBackButton(private val innerNav: NavController) {
    @Composable
    operator fun invoke() {
        // popBackStack returns false and does nothing when the back stack has nothing to pop.
        IconButton(onClick = { innerNav.popBackStack() }) {
            TripsRouteBackIcon()
        }
    }
}
