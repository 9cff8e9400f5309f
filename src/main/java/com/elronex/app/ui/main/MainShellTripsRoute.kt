/*
 * Renders the trips screen as a navigation destination: invoke hands the app graph and inner
 * navigation controller captured at construction to TripsRoute, ignoring the back-stack entry.
 */
package com.elronex.app.ui.main

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.elronex.app.AppGraph
import com.elronex.app.ui.trips.TripsRoute

class MainShellTripsRoute(
    private val graph: AppGraph,
    private val innerNav: NavHostController,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        TripsRoute(graph, innerNav)
    }
}
