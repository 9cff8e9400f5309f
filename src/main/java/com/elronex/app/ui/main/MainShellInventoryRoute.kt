/*
 * Supplies the composable body for the inventory destination, ignoring the back stack entry and
 * passing the graph and inner nav controller positionally to InventoryRoute.
 */
package com.elronex.app.ui.main

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.elronex.app.AppGraph
import com.elronex.app.ui.inventory.InventoryRoute

internal fun MainShellInventoryRoute(
    graph: AppGraph,
    innerNav: NavHostController,
): @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = { _ ->
    InventoryRoute(graph, innerNav)
}
