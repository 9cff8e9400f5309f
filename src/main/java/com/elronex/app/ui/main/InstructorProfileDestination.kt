/*
 * Reads an instructor id and an optional center id from the back-stack entry and shows the
 * instructor's public profile, or pops back when no instructor id is present.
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
import com.elronex.app.ui.profile.InstructorPublicRoute

internal class InstructorProfileDestination(
    private val graph: AppGraph,
    private val innerNav: NavHostController,
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        // A missing arguments bundle or key yields an empty string instead of null.
        val userId = entry.arguments?.getString("userId").orEmpty()
        // A blank value or "-" means no center was given
        val centerId = entry.arguments?.getString("centerId")?.takeIf { it.isNotBlank() && it != "-" }
        // Only an empty id triggers the fallback, so a whitespace-only id still opens the profile.
        if (userId.isNotEmpty()) {
            InstructorPublicRoute(graph, userId, centerId, innerNav)
        } else {
            // Keyed on Unit, so the pop runs once when this branch first composes, not on every
            // recomposition.
            LaunchedEffect(Unit) { innerNav.popBackStack() }
            // An empty full-size box fills the frame until the pop takes effect.
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { }
        }
    }
}
