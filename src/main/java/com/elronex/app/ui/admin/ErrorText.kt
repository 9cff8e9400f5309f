/*
 * Shows the current error message from the admin shops UI state as small, error-coloured text
 * inside a lazy list item.
 */
package com.elronex.app.ui.admin

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

internal class ErrorText(
    private val state: State<AdminShopsUiState>,
) {

    @Composable
    operator fun invoke(lazyScope: LazyItemScope) {
        // A null error still renders this Text, with empty content.
        Text(
            text = state.value.error ?: "",
            color = MaterialTheme.colorScheme.error,
            style = MaterialTheme.typography.bodySmall,
        )
    }
}
