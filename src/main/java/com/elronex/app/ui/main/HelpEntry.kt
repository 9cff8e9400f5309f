/*
 * Builds a destination body for HelpRoute that takes no app graph, only the inner controller and a
 * callback that reaches the root controller.
 */
package com.elronex.app.ui.main

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavController
import androidx.navigation.NavHostController

import com.elronex.app.ui.profile.HelpRoute

/**
 * The callback navigates rootNav, not innerNav, to "partner_registration", so that route must
 * exist in the root controller's graph.
 */
internal fun HelpEntry(
    innerNav: NavHostController,
    rootNav: NavController,
): @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
    HelpRoute(
        innerNav,
        { rootNav.navigate("partner_registration") },
    )
}
