/*
 * Supplies the composable body for the admin gear management destination, ignoring the back stack
 * entry and passing only the graph and inner nav controller to AdminGearManagementRoute.
 */
package com.elronex.app.ui.main

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.elronex.app.AppGraph
import com.elronex.app.ui.admin.AdminGearManagementRoute

internal fun MainShellAdminGearRoute(
    graph: AppGraph,
    innerNav: NavHostController,
): @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = { _ ->
    AdminGearManagementRoute(
        graph = graph,
        nav = innerNav,
    )
}
