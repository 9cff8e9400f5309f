package com.elronex.app.ui.main

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import com.elronex.app.ui.theme.elroNexTopAppBarColors

internal class TopAppBarContent(
    private val innerNav: NavHostController,
) {
    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    operator fun invoke() {
        // The colors are read during composition, so they follow theme changes on recomposition.
        val colors = elroNexTopAppBarColors()
        // The title and the back icon are shared singletons, and the navigation icon pops the
        // inner controller.
        TopAppBar(
            title = ComposableSingletonsMainShell.topBarTitle,
            navigationIcon = {
                BackButtonContent(innerNav)()
            },
            colors = colors,
        )
    }
}
