/*
 * Holds the view-model and its UI state. The state is read during composition, so the button
 * enables itself again when loading turns back to false.
 */
package com.elronex.app.ui.admin

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.res.stringResource
import com.elronex.app.R

/** Top-bar action that asks the view-model to refresh; disabled while loading. */
internal class RefreshButton(
    private val model: AdminBookingsViewModel,
    private val state: State<AdminBookingsUiState>,
) {
    @Composable
    fun Content() {
        // While loading is true the button ignores taps, so it cannot start another refresh during
        // a load.
        IconButton(
            onClick = { model.refresh() },
            enabled = !state.value.loading,
        ) {
            Icon(
                imageVector = Icons.Filled.Refresh,
                contentDescription = stringResource(R.string.common_refresh),
            )
        }
    }
}
