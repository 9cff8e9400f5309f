package com.elronex.app.ui.inventory

import android.content.Context
import androidx.compose.foundation.lazy.LazyListScope
import com.elronex.app.data.remote.dto.InventoryItemLocal
import com.elronex.app.data.remote.dto.MaintenanceTicketLocal

// Lazy list content that forwards the captured lists and counters to the list builder.
internal class InventoryDashboardContent(
    private val totalItems: List<InventoryItemLocal>,
    private val availableItems: List<InventoryItemLocal>,
    private val issuedItems: List<InventoryItemLocal>,
    private val maintenanceItems: List<InventoryItemLocal>,
    private val alertTickets: List<MaintenanceTicketLocal>,
    private val noDueItems: List<InventoryItemLocal>,
    private val uiState: InventoryUiState,
    private val context: Context,
    private val total: Int,
    private val available: Int,
    private val issued: Int,
    private val maintenance: Int,
    private val highOpenTickets: Int,
    private val issuedWithoutDue: Int,
) : Function1<LazyListScope, Unit> {
  /**
   * Arguments are positional with scope last. The five item lists share one type and the six counters
   * are all Int, so a swap in order would compile silently.
   */
  override fun invoke(scope: LazyListScope) {
    addInventoryDashboardItems(totalItems, availableItems, issuedItems, maintenanceItems, alertTickets,
        noDueItems, uiState, context, total, available, issued, maintenance, highOpenTickets,
        issuedWithoutDue, scope)
  }
}
