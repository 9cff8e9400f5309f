/*
 * Emits the trips list's bar actions into a row. First comes a refresh icon that asks the view
 * model to reload. A create button follows only when the caller enables it.
 */
package com.elronex.app.ui.trips

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.res.stringResource

import com.elronex.app.R
import com.elronex.app.ui.theme.PartnerShellCircleAddButton

/** Top bar actions: refresh (disabled while loading) and, optionally, the create-trip button. */
internal class TripsListTopBarActions(
    private val vm: TripsListViewModel,
    private val showCreateFab: Boolean,
    private val onCreateTrip: () -> Unit,
    private val state: State<TripsListUiState>,
) {
    @Composable
    operator fun invoke(scope: RowScope) {
        IconButton(
            onClick = { vm.refresh() },
            enabled = !state.value.loading,
        ) {
            Icon(Icons.Filled.Refresh, contentDescription = null)
        }
        // When showCreateFab is false, refresh is the only action. Otherwise the add button calls
        // onCreateTrip directly and carries a localized accessibility label.
        if (showCreateFab) {
            PartnerShellCircleAddButton(
                onClick = onCreateTrip,
                contentDescription = stringResource(R.string.trip_create_cd_fab),
            )
        }
    }
}
