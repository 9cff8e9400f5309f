/*
 * Reads the ticketId argument from a navigation back-stack entry and shows the inventory ticket
 * detail screen for it, using the shared app graph and the inner nav controller.
 */
package com.elronex.app.ui.main

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.elronex.app.AppGraph
import com.elronex.app.ui.inventory.InventoryTicketDetailRoute

internal class InventoryTicketDetailComposable(
    private val graph: AppGraph,
    private val innerNav: NavHostController,
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        // A missing key or missing bundle gives an empty id rather than null, and it is passed on
        // unchecked.
        val ticketId = entry.arguments?.getString("ticketId").orEmpty()
        InventoryTicketDetailRoute(
            graph = graph,
            navController = innerNav,
            ticketId = ticketId,
        )
    }
}
