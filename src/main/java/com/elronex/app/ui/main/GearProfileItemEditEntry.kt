/*
 * Shows the gear profile item editor for one back stack entry. GearProfileItemEditRoute is called
 * only when both the profileId and itemId arguments are non-empty. If either is empty, the entry
 * pops itself from the inner nav controller and draws an empty placeholder.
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
import com.elronex.app.ui.profile.GearProfileItemEditRoute

@Composable
fun AnimatedContentScope.GearProfileItemEditEntry(
    graph: AppGraph,
    innerNav: NavHostController,
    entry: NavBackStackEntry,
) {
    val profileId = entry.arguments?.getString("profileId").orEmpty()
    // Each id falls back to an empty string on its own, so a profile id without an item id still
    // takes the pop branch.
    val itemId = entry.arguments?.getString("itemId").orEmpty()
    if (profileId.isNotEmpty() && itemId.isNotEmpty()) {
        GearProfileItemEditRoute(
            graph,
            innerNav,
            profileId,
            itemId,
        )
    } else {
        // Without both ids there is nothing to edit, so leave the screen.
        LaunchedEffect(Unit) {
            innerNav.popBackStack()
        }
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {}
    }
}
