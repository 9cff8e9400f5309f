/*
 * Returns a destination body for MyDiveSiteContributionsRoute that captures graph and innerNav;
 * the entry parameter is ignored, so no route arguments are read.
 */
package com.elronex.app.ui.main

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.elronex.app.AppGraph
import com.elronex.app.ui.profile.MyDiveSiteContributionsRoute

internal fun MyDiveSiteContributionsEntry(
    graph: AppGraph,
    innerNav: NavHostController,
): @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
    MyDiveSiteContributionsRoute(graph, innerNav)
}
