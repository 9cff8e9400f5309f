/*
 * Supplies the composable body for the achievements destination, passing the shared graph and
 * inner nav controller to AchievementsRoute with the "userId" argument; a missing argument becomes
 * empty through orEmpty and so is treated like a blank one.
 */
package com.elronex.app.ui.main

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.elronex.app.AppGraph
import com.elronex.app.ui.achievements.AchievementsRoute

internal fun MainShellAchievementsRoute(
    graph: AppGraph,
    innerNav: NavHostController,
): @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = { entry ->
    val rawTargetUserId = entry.arguments?.getString("userId").orEmpty()
    // A blank user id means the current user's own achievements.
    val targetUserId = rawTargetUserId.takeIf { it.isNotBlank() }
    AchievementsRoute(
        graph = graph,
        nav = innerNav,
        targetUserId = targetUserId,
    )
}
