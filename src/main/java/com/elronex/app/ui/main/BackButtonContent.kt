package com.elronex.app.ui.main

import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController

internal class BackButtonContent(
    private val innerNav: NavHostController,
) {
    @Composable
    operator fun invoke() {
        // Pops only the inner controller and ignores the Boolean result, which is false when
        // nothing was popped.
        IconButton(
            onClick = {
                innerNav.popBackStack()
            },
            content = ComposableSingletonsMainShell.backIcon,
        )
    }
}
