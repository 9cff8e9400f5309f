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
import com.elronex.app.ui.shops.ShopPublicRoute

/**
 * [MainShellShopEntry] — route content for the shop destination keyed by "shopId".
 * Used inside the MainShell inner navigation graph; navigates with [innerNav], not the root graph.
 */
internal class MainShellShopEntry(private val graph: AppGraph, private val innerNav: NavHostController) {
    /** Renders this screen using the supplied [AnimatedContentScope] and [NavBackStackEntry] for arguments. */
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // A null arguments bundle and an absent "shopId" both give "", so they take the same path
        // as an empty id.
        val shopId = entry.arguments?.getString("shopId").orEmpty()
        if (shopId.isNotEmpty()) {
            ShopPublicRoute(graph, shopId, innerNav)
        } else {
            // Without an id there is nothing to show: leave this destination.
            LaunchedEffect(Unit) { innerNav.popBackStack() }
            // While the pop is pending, this empty box fills the screen. LaunchedEffect(Unit)
            // starts once per entry into composition, so later recompositions never pop again.
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {}
        }
    }
}
