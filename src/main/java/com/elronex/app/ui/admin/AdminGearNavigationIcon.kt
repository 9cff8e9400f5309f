package com.elronex.app.ui.admin

import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.navigation.NavController

/** Navigation icon of the gear management top bar; pops the inner back stack. */
internal class AdminGearNavigationIcon(
    private val innerNav: NavController,
    private val icon: @Composable () -> Unit,
) {
    @Composable
    operator fun invoke() {
        // Only the inner controller is popped, so outer navigation is untouched; the returned
        // Boolean is ignored.
        IconButton(
            onClick = { innerNav.popBackStack() },
            content = icon,
        )
    }
}
