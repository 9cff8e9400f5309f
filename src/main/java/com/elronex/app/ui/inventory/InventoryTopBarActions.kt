/*
 * Supplies the inventory top bar's actions: a refresh through the view model, a share button that
 * exports a text report built from the UI state, and an add button that stores a fresh ItemDraft.
 * Visibility and enabled flags are read from state on each recomposition.
 */
package com.elronex.app.ui.inventory

import android.content.Context
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.res.stringResource
import com.elronex.app.R

/** Top bar refresh, report export and add actions. */
internal class InventoryTopBarActions(
    private val vm: InventoryViewModel,
    private val context: Context,
    private val state: State<InventoryUiState>,
    private val tab: MutableState<InventoryTab>,
    private val editorDraft: MutableState<ItemDraft?>,
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(scope: RowScope) {
        // Disabled while the state reports loading, which blocks repeat refresh taps during a
        // load.
        IconButton(
            onClick = { this.vm.refresh() },
            enabled = !this.state.value.loading,
            content = { Icon(Icons.Default.Refresh, contentDescription = stringResource(R.string.common_refresh)) },
        )
        // Share appears only on the Reports tab and only when there are items or tickets; for
        // example, zero items and zero tickets hides it.
        if (this.tab.value == InventoryTab.REPORTS && (!this.state.value.items.isEmpty() || !this.state.value.tickets.isEmpty())) {
            // The report text is built from state.value at tap time, not at composition, so it
            // reflects the latest state.
            IconButton(
                onClick = {
                    val subject = this.context.getString(R.string.inventory_reports_export_subject)
                    shareInventoryReport(
                        context = this.context,
                        subject = subject,
                        text = buildInventoryReportText(this.state.value),
                    )
                },
                content = { Icon(Icons.Default.Share, contentDescription = stringResource(R.string.common_share)) },
            )
        }
        IconButton(
            onClick = { this.editorDraft.value = ItemDraft() },
            content = { Icon(Icons.Default.Add, contentDescription = stringResource(R.string.inventory_add_item)) },
        )
    }
}
