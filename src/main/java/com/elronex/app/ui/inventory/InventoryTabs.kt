/*
 * Draws the four inventory tabs, each shown as selected when the shared MutableState holds its
 * value, and each setting that state when tapped. The caller owns the state, so a tap recomposes
 * this row and any other content that reads the same state.
 */
package com.elronex.app.ui.inventory

import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/** Four-tab navigation for inventory. */
internal class InventoryTabs(
    private val tab: MutableState<InventoryTab>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // At most one tab shows as selected, because all four compare against the same single
        // value.
        Tab(
            selected = this.tab.value == InventoryTab.DASHBOARD,
            onClick = { this.tab.value = InventoryTab.DASHBOARD },
            text = { Text("Dashboard") },
        )
        Tab(
            selected = this.tab.value == InventoryTab.LIST,
            onClick = { this.tab.value = InventoryTab.LIST },
            text = { Text("List") },
        )
        Tab(
            selected = this.tab.value == InventoryTab.MAINTENANCE,
            onClick = { this.tab.value = InventoryTab.MAINTENANCE },
            text = { Text("Maintenance") },
        )
        Tab(
            selected = this.tab.value == InventoryTab.REPORTS,
            onClick = { this.tab.value = InventoryTab.REPORTS },
            text = { Text("Reports") },
        )
    }
}
