/*
 * Wraps MyBookingsRoute as a destination body, passing the captured graph and inner controller and
 * leaving the back stack entry unread.
 */
package com.elronex.app.ui.main

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.elronex.app.AppGraph
import com.elronex.app.ui.profile.MyBookingsRoute

internal fun MyBookingsEntry(
    graph: AppGraph,
    innerNav: NavHostController,
): @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
    MyBookingsRoute(graph, innerNav)
}
