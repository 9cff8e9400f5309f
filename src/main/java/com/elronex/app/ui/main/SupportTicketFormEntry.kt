/*
 * Builds a destination body that reads the "category" argument from the back stack entry and
 * passes it, with graph and innerNav, to SupportTicketFormRoute.
 */
package com.elronex.app.ui.main

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.elronex.app.AppGraph
import com.elronex.app.ui.help.SupportTicketFormRoute

/**
 * A missing arguments bundle or an absent "category" key yields an empty string, so the route
 * always receives a non-null category.
 */
internal fun SupportTicketFormEntry(
    graph: AppGraph,
    innerNav: NavHostController,
): @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = { entry ->
    val category = entry.arguments?.getString("category").orEmpty()
    SupportTicketFormRoute(
        graph,
        innerNav,
        category,
    )
}
