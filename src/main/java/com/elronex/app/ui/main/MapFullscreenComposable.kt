/*
 * Shows the fullscreen map screen for a navigation destination, passing only the shared app graph
 * and the inner nav controller, since this destination reads no arguments from its back-stack
 * entry.
 */
package com.elronex.app.ui.main

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.elronex.app.AppGraph
import com.elronex.app.ui.explore.MapFullscreenRoute

internal class MapFullscreenComposable(
    private val graph: AppGraph,
    private val innerNav: NavHostController,
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        MapFullscreenRoute(graph, innerNav)
    }
}
