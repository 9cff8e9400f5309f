/*
 * Builds a destination body that renders NotificationsRoute with the captured app graph and inner
 * controller, ignoring the back stack entry.
 */
package com.elronex.app.ui.main

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.elronex.app.AppGraph
import com.elronex.app.ui.notifications.NotificationsRoute

internal fun NotificationsEntry(
    graph: AppGraph,
    innerNav: NavHostController,
): @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
    NotificationsRoute(graph, innerNav)
}
