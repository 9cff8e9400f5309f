/*
 * Draws two icon buttons in the top bar: one asks the view model to reload, and the other raises
 * the flag that opens the add sheet.
 */
package com.elronex.app.ui.admin

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

/** Top bar actions: refresh (disabled while loading) and opening the add sheet. */
internal class AdminGearTopBarActions(
    private val vm: AdminGearViewModel,
    private val state: State<AdminGearUiState>,
    private val showAdd: MutableState<Boolean>,
    private val refreshIcon: @Composable () -> Unit,
    private val addIcon: @Composable () -> Unit,
) {
    @Composable
    operator fun invoke(rowScope: RowScope) {
        // Enablement is read from state.value.loading on each recomposition, so the button turns
        // back on once the view model clears loading.
        IconButton(
            onClick = { vm.refresh() },
            enabled = !state.value.loading,
            content = refreshIcon,
        )
        // This only sets showAdd to true; nothing here sets it back to false.
        IconButton(
            onClick = { showAdd.value = true },
            content = addIcon,
        )
    }
}
