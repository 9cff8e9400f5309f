/*
 * Shows the screen state's error message in small error-coloured text, for use as a single
 * lazy-list item.
 */
package com.elronex.app.ui.notifications

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
internal fun LazyItemScope.ErrorTextItem(
    state: NotificationsUiState,
) {
    // A null error still emits an empty Text, so the 8dp bottom padding is kept even without a
    // message.
    Text(
        state.error ?: "",
        modifier = Modifier.padding(bottom = 8.dp),
        color = MaterialTheme.colorScheme.error,
        style = MaterialTheme.typography.bodySmall,
    )
}
