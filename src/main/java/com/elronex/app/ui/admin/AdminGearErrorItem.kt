package com.elronex.app.ui.admin

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

/** List item showing the current error message, or nothing when there is none. */
internal class AdminGearErrorItem(
    private val state: State<AdminGearUiState>,
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        // A null error renders an empty Text, so the item stays in the list whether or not there
        // is an error.
        Text(
            text = state.value.error ?: "",
            color = MaterialTheme.colorScheme.error,
            style = MaterialTheme.typography.bodySmall,
        )
    }
}
