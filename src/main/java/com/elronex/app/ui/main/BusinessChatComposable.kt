/*
 * Opens a business chat when the navigation entry carries both a peerType and a peerId, passing
 * them to the chat screen with the app graph and the inner nav controller. If either is absent, it
 * instead starts a one-time effect and shows an empty full-screen box.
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
import com.elronex.app.ui.chat.BusinessChatOpenRoute

internal class BusinessChatComposable(
    private val graph: AppGraph,
    private val innerNav: NavHostController,
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        // A missing key or missing bundle becomes "", so the blank check below covers absent,
        // empty and whitespace-only values alike.
        val peerType = entry.arguments?.getString("peerType").orEmpty()
        val peerId = entry.arguments?.getString("peerId").orEmpty()
        if (peerType.isNotBlank() && peerId.isNotBlank()) {
            BusinessChatOpenRoute(
                graph = graph,
                navController = innerNav,
                peerType = peerType,
                peerId = peerId,
            )
        } else {
            // Missing peer arguments: leave this destination right away
            LaunchedEffect(Unit, PopBackStackEffect(innerNav))
            // Fills the screen with nothing while the effect runs.
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {}
        }
    }
}
