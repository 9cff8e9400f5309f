/*
 * Hosts the snackbars of the given SnackbarHostState, so messages shown through that state appear
 * wherever this composable is placed.
 */
package com.elronex.app.ui.profile

import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable

internal class SnackbarHostContent(
    private val snackbar: SnackbarHostState,
) {
    @Composable
    operator fun invoke() {
        SnackbarHost(snackbar)
    }
}
