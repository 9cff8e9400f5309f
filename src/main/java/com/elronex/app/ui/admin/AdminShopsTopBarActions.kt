/*
 * Supplies the two action buttons of the admin shops top bar, drawn inside the bar's RowScope.
 * Both work only through shared objects: the add button writes the shared sheet state, and the
 * refresh button calls the view model.
 */
package com.elronex.app.ui.admin

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.res.stringResource
import com.elronex.app.R

internal class AdminShopsTopBarActions(
    private val model: AdminShopsViewModel,
    private val sheet: MutableState<AdminShopSheet?>,
    private val state: State<AdminShopsUiState>,
) {

    /**
     * Reading state.value during composition makes this recompose whenever loading changes, which
     * toggles the Refresh button's enabled flag.
     */
    @Composable
    operator fun invoke(rowScope: RowScope) {
        // This button navigates nowhere itself; it sets the shared sheet state to
        // AdminShopSheet.Add for whatever reads that state.
        IconButton(
            onClick = { sheet.value = AdminShopSheet.Add },
            content = { Icon(Icons.Filled.Add, contentDescription = stringResource(R.string.admin_shops_add_draft)) },
        )
        // Refresh is disabled while a load is in progress.
        IconButton(
            onClick = { model.refresh() },
            enabled = !state.value.loading,
            content = { Icon(Icons.Filled.Refresh, contentDescription = stringResource(R.string.common_refresh)) },
        )
    }
}
