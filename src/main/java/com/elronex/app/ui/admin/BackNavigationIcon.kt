/*
 * Renders a back-arrow button that pops the current destination off the injected NavController's
 * back stack when clicked.
 */
package com.elronex.app.ui.admin

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.navigation.NavController

internal class BackNavigationIcon(
    private val controller: NavController,
) {

    @Composable
    operator fun invoke() {
        // The auto-mirrored arrow flips for right-to-left layouts.
        IconButton(
            onClick = { controller.popBackStack() },
            content = { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null) },
        )
    }
}
