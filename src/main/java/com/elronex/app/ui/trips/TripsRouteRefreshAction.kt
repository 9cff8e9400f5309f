/*
 * Draws the top bar's refresh button, which asks the view model to refresh. The button is disabled
 * while the UI state reports loading, so a tap can't start another refresh mid-load.
 */
package com.elronex.app.ui.trips

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

/** The top bar's action that refreshes the trips list. */
internal class TripsRouteRefreshAction(
    private val viewModel: TripsListViewModel,
    private val state: State<TripsListUiState>
) {
    @Composable
    operator fun RowScope.invoke() {
        IconButton(
            onClick = { viewModel.refresh() },
            enabled = !state.value.loading
        ) {
            TripsRouteRefreshIcon()
        }
    }
}
