/*
 * Renders global search as a navigation destination: invoke forwards the app graph and inner
 * navigation controller captured at construction to GlobalSearchRoute without reading any route
 * arguments.
 */
package com.elronex.app.ui.main

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.elronex.app.AppGraph
import com.elronex.app.ui.search.GlobalSearchRoute

class MainShellGlobalSearchRoute(
    private val graph: AppGraph,
    private val innerNav: NavHostController,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        GlobalSearchRoute(graph, innerNav)
    }
}
