/*
 * Wraps the certifications screen as an invokable navigation destination that renders
 * CertificationsRoute from the app graph, session view model and inner controller supplied at
 * construction.
 */
package com.elronex.app.ui.main

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.elronex.app.AppGraph
import com.elronex.app.ui.profile.CertificationsRoute

internal class CertificationsDestination(
    private val graph: AppGraph,
    private val viewModel: SessionViewModel,
    private val innerNav: NavHostController,
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        // The animation scope and back-stack entry go unused, so nothing from the route's
        // arguments reaches this screen.
        CertificationsRoute(graph, viewModel, innerNav)
    }
}
