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
import com.elronex.app.ui.centers.DiveCenterPublicRoute

/**
 * [MainShellCenterEntry] — route content for the dive center destination keyed by "centerId".
 * Used inside the MainShell inner navigation graph; navigates with [innerNav], not the root graph.
 */
internal class MainShellCenterEntry(private val graph: AppGraph, private val innerNav: NavHostController) {
    /** Renders this screen using the supplied [AnimatedContentScope] and [NavBackStackEntry] for arguments. */
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // A missing arguments bundle and a missing key both become "", so they take the same path
        // as an empty id.
        val centerId = entry.arguments?.getString("centerId").orEmpty()
        if (centerId.isNotEmpty()) {
            DiveCenterPublicRoute(graph, centerId, innerNav)
        } else {
            // Without an id there is nothing to show: leave this destination.
            LaunchedEffect(Unit) { innerNav.popBackStack() }
            // The empty full-size box shows until the pop takes effect. The effect is keyed on
            // Unit, so recomposing while still on this destination does not pop a second time.
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {}
        }
    }
}
