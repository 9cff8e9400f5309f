/*
 * Wraps the new-gear-profile screen as an invokable navigation destination that renders
 * GearProfileNewRoute with the stored graph and inner controller.
 */
package com.elronex.app.ui.main

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.elronex.app.AppGraph
import com.elronex.app.ui.profile.GearProfileNewRoute

internal class GearProfileNewDestination(
    private val graph: AppGraph,
    private val innerNav: NavHostController,
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        // Scope and entry are ignored, so the route takes no arguments from navigation.
        GearProfileNewRoute(graph, innerNav)
    }
}
