/*
 * Back-arrow icon button that pops the given NavController's back stack when tapped.
 */
package com.elronex.app.ui.profile

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavController

internal class BackButtonContent(private val controller: NavController) {
    @Composable
    operator fun invoke() {
        // Keyed on controller so a different controller gets a new lambda; the declared () -> Unit
        // type discards the Boolean that popBackStack returns.
        val onClick: () -> Unit = remember(controller) { { controller.popBackStack() } }
        IconButton(
            onClick = onClick,
        ) {
            Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null)
        }
    }
}
