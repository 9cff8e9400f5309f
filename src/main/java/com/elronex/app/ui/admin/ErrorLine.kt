/*
 * Shows the current error message from the admin bookings UI state as small, error-coloured text.
 */
package com.elronex.app.ui.admin

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

/** Inline error display for the admin screen body. */
internal class ErrorLine(
    private val state: State<AdminBookingsUiState>,
) {
    @Composable
    fun Content() {
        // A null error becomes an empty string, so the Text stays composed but shows nothing.
        Text(
            text = state.value.error ?: "",
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.error,
        )
    }
}
