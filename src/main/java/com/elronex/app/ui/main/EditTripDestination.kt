/*
 * Shows the trip-editing screen for a back-stack entry by passing its "tripId" argument and the
 * inner nav controller to CreateTripRoute; if the argument is missing or empty, it pops the back
 * stack once and shows a blank box instead.
 */
package com.elronex.app.ui.main

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.elronex.app.AppGraph
import com.elronex.app.ui.trips.CreateTripRoute

/**
 * Holds the graph and nav controller so each call needs only the scope and entry.
 */
internal class EditTripDestination(
    private val graph: AppGraph,
    private val innerNav: NavHostController,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // A missing bundle or key both become "", so one emptiness check covers both.
        val tripId = entry.arguments?.getString("tripId").orEmpty()
        if (tripId.isNotEmpty()) {
            CreateTripRoute(
                graph,
                nav = innerNav,
                tripId = tripId,
            )
        } else {
            // No trip id in the route: leave this destination and show an empty placeholder meanwhile.
            LaunchedEffect(Unit) { innerNav.popBackStack() }
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {}
        }
    }
}
