/*
 * Draws a top-bar icon button that pops the held NavController's back stack; the class itself is
 * the composable lambda, so it can be passed straight into a slot.
 */
package com.elronex.app.ui.inventory

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.navigation.NavController

/** Back button for the top bar. */
internal class InventoryBackButton(
    private val innerNav: NavController,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        IconButton(
            onClick = { this.innerNav.popBackStack() },
            content = { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null) },
        )
    }
}
