/*
 * Renders a back-arrow icon button that pops the back stack of the NavController passed in, so the
 * caller decides which navigation graph it steps back through.
 */
package com.elronex.app.ui.profile

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.navigation.NavController

/** The back button in the TopAppBar. */
class BackNavButton(
    private val innerNav: NavController
) {
    @Composable
    operator fun invoke() {
        IconButton(onClick = { innerNav.popBackStack() }) {
            // The Russian text is the screen-reader label, not visible text.
            Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Назад")
        }
    }
}
