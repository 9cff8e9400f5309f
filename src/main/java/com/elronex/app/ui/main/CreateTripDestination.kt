/*
 * Wraps the trip-creation screen as an invokable navigation destination that renders
 * CreateTripRoute from the stored graph and inner controller.
 */
package com.elronex.app.ui.main

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.elronex.app.AppGraph
import com.elronex.app.ui.trips.CreateTripRoute

internal class CreateTripDestination(
    private val graph: AppGraph,
    private val innerNav: NavHostController,
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        // Null is passed as the third argument, and nothing from the back-stack entry is read, so
        // every visit opens the route the same way.
        CreateTripRoute(
            graph,
            innerNav,
            null,
        )
    }
}
