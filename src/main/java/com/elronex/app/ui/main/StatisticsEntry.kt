/*
 * Builds a destination body for StatisticsRoute that obtains its StatisticsViewModel through
 * viewModel() with a factory built from the graph.
 */
package com.elronex.app.ui.main

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController

import com.elronex.app.AppGraph
import com.elronex.app.ui.statistics.StatisticsRoute
import com.elronex.app.ui.statistics.StatisticsViewModel

/**
 * viewModel() resolves against the current ViewModelStoreOwner, inside a NavHost normally the back
 * stack entry, so one instance survives recomposition and the factory is used only when none is
 * stored yet.
 */
internal fun StatisticsEntry(
    graph: AppGraph,
    innerNav: NavHostController,
): @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
    StatisticsRoute(innerNav, viewModel(factory = StatisticsViewModel.factory(graph)))
}
