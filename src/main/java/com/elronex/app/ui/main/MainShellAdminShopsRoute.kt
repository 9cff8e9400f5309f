/*
 * Supplies the composable body for the admin shops management destination, ignoring the back stack
 * entry and passing only the graph and inner nav controller to AdminShopsManagementRoute.
 */
package com.elronex.app.ui.main

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.elronex.app.AppGraph
import com.elronex.app.ui.admin.AdminShopsManagementRoute

internal fun MainShellAdminShopsRoute(
    graph: AppGraph,
    innerNav: NavHostController,
): @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = { _ ->
    AdminShopsManagementRoute(
        graph = graph,
        nav = innerNav,
    )
}
