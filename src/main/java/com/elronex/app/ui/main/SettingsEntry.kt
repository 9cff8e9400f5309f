/*
 * Returns a destination body for SettingsRoute, handing it the graph, the session view model and
 * the inner controller in that order.
 */
package com.elronex.app.ui.main

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.elronex.app.AppGraph
import com.elronex.app.ui.profile.SettingsRoute

/**
 * Unlike the sibling entries, vm comes before innerNav here, matching the positional order
 * SettingsRoute is called with.
 */
internal fun SettingsEntry(
    graph: AppGraph,
    vm: SessionViewModel,
    innerNav: NavHostController,
): @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
    SettingsRoute(
        graph,
        vm,
        innerNav,
    )
}
