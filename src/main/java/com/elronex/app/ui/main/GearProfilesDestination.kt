/*
 * Wraps the gear-profiles list screen as an invokable navigation destination that renders
 * GearProfilesRoute with the stored graph and inner controller.
 */
package com.elronex.app.ui.main

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.elronex.app.AppGraph
import com.elronex.app.ui.profile.GearProfilesRoute

internal class GearProfilesDestination(
    private val graph: AppGraph,
    private val innerNav: NavHostController,
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        // Scope and entry are ignored, so the route takes no arguments from navigation.
        GearProfilesRoute(graph, innerNav)
    }
}
