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
import com.elronex.app.ui.trips.TripDetailRoute

/**
 * [MainShellTripEntry] — route content for the trip destination keyed by "tripId".
 * Used inside the MainShell inner navigation graph; navigates with [innerNav], not the root graph.
 */
internal class MainShellTripEntry(private val graph: AppGraph, private val innerNav: NavHostController) {
    /** Renders this screen using the supplied [AnimatedContentScope] and [NavBackStackEntry] for arguments. */
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // Both a null arguments bundle and a missing "tripId" fall back to "", which fails the
        // check below.
        val tripId = entry.arguments?.getString("tripId") ?: ""
        if (tripId.isNotEmpty()) {
            TripDetailRoute(graph, tripId, innerNav)
        } else {
            // Without an id there is nothing to show: leave this destination.
            LaunchedEffect(Unit) { innerNav.popBackStack() }
            // The blank full-size box covers the time until the pop lands. Because the effect key
            // is Unit, recomposition here does not call popBackStack a second time.
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {}
        }
    }
}
