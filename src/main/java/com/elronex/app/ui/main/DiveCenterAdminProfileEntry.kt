/*
 * Produces a destination body for DiveCenterAdminProfileRoute, passing the graph, inner controller
 * and session view model captured at build time.
 */
package com.elronex.app.ui.main

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.elronex.app.AppGraph
import com.elronex.app.ui.profile.DiveCenterAdminProfileRoute

/**
 * The same vm instance captured here is handed to the route each time the body composes, and the
 * back stack entry goes unused.
 */
internal fun DiveCenterAdminProfileEntry(
    graph: AppGraph,
    innerNav: NavHostController,
    vm: SessionViewModel,
): @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
    DiveCenterAdminProfileRoute(
        graph,
        innerNav,
        vm,
    )
}
