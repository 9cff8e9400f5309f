/*
 * Returns a composable destination body that forwards the app graph and inner navigation
 * controller to AppSupportTopicRoute.
 */
package com.elronex.app.ui.main

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.elronex.app.AppGraph
import com.elronex.app.ui.help.AppSupportTopicRoute

/**
 * No arguments are read from the back stack entry; the lambda captures graph and innerNav when the
 * entry is built.
 */
internal fun AppSupportTopicEntry(
    graph: AppGraph,
    innerNav: NavHostController,
): @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
    AppSupportTopicRoute(
        graph,
        innerNav,
    )
}
