/*
 * Wraps AppearanceSettingsRoute as a destination body whose lambda captures graph and innerNav and
 * ignores the back stack entry it receives.
 */
package com.elronex.app.ui.main

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.elronex.app.AppGraph
import com.elronex.app.ui.profile.AppearanceSettingsRoute

internal fun AppearanceSettingsEntry(
    graph: AppGraph,
    innerNav: NavHostController,
): @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
    AppearanceSettingsRoute(graph, innerNav)
}
