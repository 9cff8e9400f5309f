package com.elronex.app.ui.main

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

internal class ScaffoldComposable(
    private val innerNav: NavHostController,
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        it: NavBackStackEntry,
    ) {
        // Ignores scope and entry, so every destination using this wrapper shows the same top bar
        // and body.
        Scaffold(
            topBar = {
                TopAppBarContent(innerNav)()
            },
            content = ComposableSingletonsMainShell.screenContent,
        )
    }
}
