package com.elronex.app.ui.admin

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

internal class TopBarActions(
    private val model: AdminShopsViewModel,
    private val sheet: MutableState<AdminShopSheet?>,
    private val state: State<AdminShopsUiState>,
) {

    @Composable
    operator fun invoke(rowScope: RowScope) {
        // Writes Add into the shared sheet state; whoever observes that state shows the sheet, and
        // no navigation happens here.
        IconButton(
            onClick = { sheet.value = AdminShopSheet.Add },
            content = `ComposableSingletons$AdminShopsManagementScreenKt`.`lambda-3`,
        )
        // Refresh is disabled while a load is in progress.
        IconButton(
            onClick = { model.refresh() },
            enabled = !state.value.loading,
            content = `ComposableSingletons$AdminShopsManagementScreenKt`.`lambda-4`,
        )
    }
}
