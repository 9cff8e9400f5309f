/*
 * Renders the profile editor as a navigation destination: invoke passes the app graph, inner
 * navigation controller and session view model captured at construction straight to
 * EditProfileRoute.
 */
package com.elronex.app.ui.main

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.elronex.app.AppGraph
import com.elronex.app.ui.profile.EditProfileRoute

class MainShellEditProfileRoute(
    private val graph: AppGraph,
    private val innerNav: NavHostController,
    private val vm: SessionViewModel,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        EditProfileRoute(graph, innerNav, vm)
    }
}
