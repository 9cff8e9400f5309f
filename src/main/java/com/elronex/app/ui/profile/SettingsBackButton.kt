/*
 * Shows an arrow icon button that pops the given NavController's back stack when tapped.
 */
package com.elronex.app.ui.profile

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.navigation.NavController

internal class SettingsBackButton(
    private val innerNav: NavController,
) {
    @Composable
    operator fun invoke() {
        // popBackStack returns false when nothing can be popped, and that result is discarded, so
        // the tap then has no effect.
        IconButton(onClick = { innerNav.popBackStack() }) {
            Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null)
        }
    }
}
