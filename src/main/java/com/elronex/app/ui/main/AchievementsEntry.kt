/*
 * Builds a navigation destination body that shows AchievementsRoute with the shared app graph and
 * inner navigation controller.
 */
package com.elronex.app.ui.main

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.elronex.app.AppGraph
import com.elronex.app.ui.achievements.AchievementsRoute

/**
 * The back stack entry is ignored, so this destination reads no route arguments.
 */
internal fun AchievementsEntry(
    graph: AppGraph,
    innerNav: NavHostController,
): @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
    AchievementsRoute(
        graph,
        innerNav,
    )
}
