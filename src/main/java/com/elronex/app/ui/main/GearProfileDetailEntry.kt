/*
 * Shows the gear profile detail screen for one back stack entry. It reads the profileId argument
 * and passes it, with the graph and inner nav controller, to GearProfileDetailRoute. When the id
 * is empty, it pops this entry off the inner back stack instead.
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
import com.elronex.app.ui.profile.GearProfileDetailRoute

@Composable
fun AnimatedContentScope.GearProfileDetailEntry(
    graph: AppGraph,
    innerNav: NavHostController,
    entry: NavBackStackEntry,
) {
    // A missing arguments bundle and a missing key both become an empty string, so the single
    // emptiness check below covers both cases.
    val profileId = entry.arguments?.getString("profileId").orEmpty()
    if (profileId.isNotEmpty()) {
        GearProfileDetailRoute(graph, innerNav, profileId)
    } else {
        // Without a profile id there is nothing to show, so leave the screen.
        LaunchedEffect(Unit) {
            innerNav.popBackStack()
        }
        // This empty full-size Box is all that is drawn while the one-time pop, keyed on Unit so
        // recomposition does not repeat it, takes effect.
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {}
    }
}
