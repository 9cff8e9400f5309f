/*
 * Renders the avatar crop screen as a navigation destination; it needs only the inner navigation
 * controller, which invoke passes to ProfileAvatarCropRoute, reading no route arguments.
 */
package com.elronex.app.ui.main

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.elronex.app.ui.profile.ProfileAvatarCropRoute

class MainShellProfileAvatarCropRoute(
    private val innerNav: NavHostController,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        ProfileAvatarCropRoute(innerNav)
    }
}
