/*
 * Supplies the composable body for the admin booking calendar destination, ignoring the back stack
 * entry and passing the graph and inner nav controller to AdminBookingCalendarRoute, whose
 * parameter is named innerNav.
 */
package com.elronex.app.ui.main

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.elronex.app.AppGraph
import com.elronex.app.ui.admin.AdminBookingCalendarRoute

internal fun MainShellAdminBookingCalendarRoute(
    graph: AppGraph,
    innerNav: NavHostController,
): @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = { _ ->
    AdminBookingCalendarRoute(
        graph = graph,
        innerNav = innerNav,
    )
}
