/*
 * Renders a user's profile as a navigation destination by reading the userId route argument from
 * the back-stack entry. A non-empty id goes with the app graph and inner navigation controller to
 * UserProfileRoute; otherwise the destination pops itself.
 */
package com.elronex.app.ui.main

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.elronex.app.AppGraph
import com.elronex.app.ui.profile.UserProfileRoute

class MainShellUserProfileRoute(
    private val graph: AppGraph,
    private val innerNav: NavHostController,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // A missing argument bundle and a missing key both end up as an empty string here.
        val userId = entry.arguments?.getString("userId").orEmpty()
        // In the else branch, LaunchedEffect keyed on Unit pops once while that branch stays
        // composed, not on every recomposition.
        if (userId.isNotEmpty()) {
            UserProfileRoute(graph, userId, innerNav)
        } else {
            // No user id to show: leave the screen and draw an empty placeholder meanwhile.
            LaunchedEffect(Unit) { innerNav.popBackStack() }
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { }
        }
    }
}
