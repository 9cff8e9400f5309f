package com.elronex.app.ui.booking

import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.navigation.NavController

/** Back button of the wizard's top bar: goes back one step in the inner navigation. */
@Composable
internal fun BookingWizardBackButton(
    controller: NavController,
    content: @Composable () -> Unit,
) {
    // popBackStack returns false when nothing is left to pop; that result is ignored here.
    IconButton(
        onClick = {
            controller.popBackStack()
        },
        content = content,
    )
}
