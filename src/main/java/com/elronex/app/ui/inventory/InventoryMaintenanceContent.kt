/*
 * Captures tickets, two filter states and four String callbacks, so that a LazyListScope can be
 * supplied later to build the maintenance list.
 */
package com.elronex.app.ui.inventory

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import com.elronex.app.data.remote.dto.MaintenanceTicketLocal

// Lazy list content that forwards its captured state and callbacks to the list builder.
internal class InventoryMaintenanceContent(
    private val uiState: InventoryUiState,
    private val tickets: List<MaintenanceTicketLocal>,
    private val statusState: MutableState<String>,
    private val priorityState: MutableState<String>,
    private val onStartTicket: (String) -> Unit,
    private val onCompleteTicket: (String) -> Unit,
    private val onOpenItem: (String) -> Unit,
    private val onOpenTicket: (String) -> Unit,
) : Function1<LazyListScope, Unit> {
  override fun invoke(scope: LazyListScope) {
    // Arguments are positional with scope last. The four callbacks all have type (String) -> Unit
    // and both states are MutableState<String>, so swapping any pair still compiles.
    addInventoryMaintenanceItems(uiState, tickets, statusState, priorityState, onStartTicket, onCompleteTicket,
        onOpenItem, onOpenTicket, scope)
  }
}
