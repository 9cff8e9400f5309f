package com.elronex.app.ui.inventory

import androidx.compose.foundation.lazy.LazyListScope

// Lazy list content that forwards the captured counters and lists to the list builder.
internal class InventoryLazyContent6(
    private val selectedTab: Int,
    private val uiState: InventoryUiState,
    private val total: Int,
    private val available: Int,
    private val issued: Int,
    private val maintenance: Int,
    private val highOpenTickets: Int,
    private val issuedWithoutDue: Int,
    private val overdue: Int,
    private val expiring: Int,
    private val lowStock: Int,
    private val reorderCount: Int,
    private val archived: Int,
    private val items: List<InventorySlotUi>,
    private val filteredItems: List<InventorySlotUi>,
    private val selectedIndex: Int,
) : Function1<LazyListScope, Unit> {
  /**
   * Arguments are positional with scope last. Eleven counters plus selectedTab and selectedIndex
   * are all Int, so a swap in order would compile without error.
   */
  override fun invoke(scope: LazyListScope) {
    addInventoryListItems6(selectedTab, uiState, total, available, issued, maintenance,
        highOpenTickets, issuedWithoutDue, overdue, expiring, lowStock, reorderCount, archived,
        items, filteredItems, selectedIndex, scope)
  }
}
