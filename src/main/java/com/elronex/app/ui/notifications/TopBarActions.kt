/*
 * Adds refresh and mark-all-read buttons to a top bar row, each forwarding to the view model and
 * enabled according to the current UI state.
 */
package com.elronex.app.ui.notifications

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DoneAll
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.res.stringResource
import com.elronex.app.R

@Composable
internal fun RowScope.TopBarActions(
    model: NotificationsViewModel,
    state: State<NotificationsUiState>,
) {
    // Because state.value is read here, a change in loading recomposes the button, so refresh
    // stays disabled until the current load finishes.
    IconButton(onClick = model::refresh, enabled = !state.value.loading) {
        Icon(Icons.Default.Refresh, contentDescription = stringResource(R.string.common_refresh))
    }
    // Only enabled while at least one notification is still unread.
    IconButton(
        onClick = model::markAllRead,
        enabled = state.value.notifications.any { !it.isRead },
    ) {
        // With an empty notification list, any returns false, so this button is disabled.
        Icon(Icons.Default.DoneAll, contentDescription = stringResource(R.string.notifications_mark_all_read))
    }
}
