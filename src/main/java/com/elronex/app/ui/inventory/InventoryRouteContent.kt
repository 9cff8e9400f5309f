/*
 * Chooses the body for the selected inventory tab and wires each tab's callbacks to view-model
 * calls, inner navigation or the three draft holders. Reading tab.value and state.value inside
 * this function means a change to either re-runs it and swaps or refreshes the shown tab.
 * Checkout, inspection and edit taps do nothing here beyond filling the matching draft holder with
 * values copied from the tapped item.
 */
package com.elronex.app.ui.inventory

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.navigation.NavController

import com.elronex.app.ui.navigation.InnerRoutes

/**
 * Takes State and MutableState holders rather than plain values, so it reads the current tab and
 * state itself and writes drafts back into holders the caller owns.
 */
@Composable
internal fun InventoryRouteContent(
    vm: InventoryViewModel,
    innerNav: NavController,
    tab: MutableState<InventoryTab>,
    state: State<InventoryUiState>,
    checkoutDraft: MutableState<CheckoutDraft?>,
    inspectionDraft: MutableState<InspectionDraft?>,
    editorDraft: MutableState<ItemDraft?>,
) {
    when (tab.value) {
        // The dashboard tab gets only the current state and no callbacks.
        InventoryTab.DASHBOARD -> InventoryDashboardTab(state = state.value)
        // Nullable item fields become empty strings in the drafts. For example, an item with no
        // dueAt yields a CheckoutDraft with dueAt "". Inspection drafts start with fixed
        // description text. The editor replaces a blank condition with "good".
        InventoryTab.LIST -> InventoryListTab(
            state = state.value,
            onCheckout = { item ->
                checkoutDraft.value =
                    CheckoutDraft(
                        itemId = item.id,
                        itemName = item.name,
                        issuedToName = item.issuedToName ?: "",
                        dueAt = item.dueAt ?: "",
                        checkoutNotes = item.checkoutNotes ?: "",
                        checkoutHandedOffBy = item.checkoutHandedOffBy ?: "",
                    )
            },
            onCheckin = vm::checkin,
            onInspection = { item -> inspectionDraft.value = InspectionDraft(item.id, item.name, "Inspection / service required") },
            onEdit = { item ->
                editorDraft.value =
                    ItemDraft(
                        id = item.id,
                        name = item.name,
                        category = item.category,
                        size = item.size ?: "",
                        location = item.location ?: "",
                        condition = item.condition.ifBlank { "good" },
                        notes = item.notes ?: "",
                    )
            },
            onOpenItem = { item -> innerNav.navigate(InnerRoutes.inventoryItemDetail(item.id)) },
        )
        // Start and complete both go through updateTicketStatus with the literal status strings
        // "in_progress" and "completed". Item and ticket taps push detail routes built from their
        // ids.
        InventoryTab.MAINTENANCE -> InventoryMaintenanceTab(
            state = state.value,
            onStartTicket = { vm.updateTicketStatus(it, "in_progress") },
            onCompleteTicket = { vm.updateTicketStatus(it, "completed") },
            onOpenItem = { itemId -> innerNav.navigate(InnerRoutes.inventoryItemDetail(itemId)) },
            onOpenTicket = { ticketId -> innerNav.navigate(InnerRoutes.inventoryTicketDetail(ticketId)) },
        )
        // The reports tab, like the dashboard, receives only the state.
        InventoryTab.REPORTS -> InventoryReportsTab(state = state.value)
    }
}
