/*
 * Shows the instructors screen for the center given in the entry's centerId argument, or pops the
 * inner back stack when that argument is absent.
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
import com.elronex.app.ui.admin.CenterInstructorsRoute

internal class CenterInstructorsEntry(
    private val graph: AppGraph,
    private val innerNav: NavHostController,
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        // A missing bundle, a missing key and an empty value all become an empty string, so one
        // check covers all three.
        val centerId = entry.arguments?.getString("centerId").orEmpty()
        if (centerId.isNotEmpty()) {
            CenterInstructorsRoute(graph, centerId, innerNav)
        } else {
            // Without a center id there is nothing to show, so leave the screen.
            LaunchedEffect(Unit) { innerNav.popBackStack() }
            // An empty full-size box fills the screen while the pop is pending; the Unit key makes
            // the effect run once rather than on every recomposition.
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { }
        }
    }
}
