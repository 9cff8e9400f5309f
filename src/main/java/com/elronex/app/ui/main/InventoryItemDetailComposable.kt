/*
 * Reads the itemId argument from a navigation back-stack entry and shows the inventory item detail
 * screen for it, using the shared app graph and the inner nav controller.
 */
package com.elronex.app.ui.main

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.elronex.app.AppGraph
import com.elronex.app.ui.inventory.InventoryItemDetailRoute

internal class InventoryItemDetailComposable(
    private val graph: AppGraph,
    private val innerNav: NavHostController,
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        // A missing key or missing bundle gives an empty id rather than null, and no check is made
        // here.
        val itemId = entry.arguments?.getString("itemId").orEmpty()
        InventoryItemDetailRoute(
            graph = graph,
            navController = innerNav,
            itemId = itemId,
        )
    }
}
