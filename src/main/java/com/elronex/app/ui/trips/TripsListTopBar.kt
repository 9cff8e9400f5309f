/*
 * Builds the centered app bar for the trips list, with a localized title and the theme's bar
 * colors. Its action slot is handed to TripsListTopBarActions, which receives the same view model,
 * create callback and UI state.
 */
package com.elronex.app.ui.trips

import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.res.stringResource

import com.elronex.app.R
import com.elronex.app.ui.theme.elroNexTopAppBarColors

/**
 * Trips list title bar. It shares state with the actions so the refresh button follows
 * loading.
 */
internal class TripsListTopBar(
    private val vm: TripsListViewModel,
    private val showCreateFab: Boolean,
    private val onCreateTrip: () -> Unit,
    private val state: State<TripsListUiState>,
) {
    /**
     * The opt-in is required because this bar is marked as an experimental Material 3 API.
     */
    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    operator fun invoke() {
        val colors = elroNexTopAppBarColors()
        CenterAlignedTopAppBar(
            title = { Text(stringResource(R.string.nav_trips)) },
            actions = { TripsListTopBarActions(vm, showCreateFab, onCreateTrip, state)(this) },
            colors = colors,
        )
    }
}
