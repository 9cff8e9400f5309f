package com.elronex.app.ui.inventory

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState

// Lazy list content that forwards its captured state and callbacks to the list builder.
internal class InventoryLazyContent10(
    private val uiState: InventoryUiState,
    private val items: List<InventorySlotUi>,
    private val searchState: MutableState<String>,
    private val filterState: MutableState<InventoryFilter?>,
    private val sortState: MutableState<InventorySort>,
    private val expandedState: MutableState<Long?>,
    private val dialogState: MutableState<InventoryEditorData?>,
    private val selectedState: MutableState<InventoryListTab?>,
    private val filteredItems: List<InventorySlotUi>,
    private val highOpenTickets: Int,
    private val issuedWithoutDue: Int,
    private val onSelect: (InventorySlotUi) -> Unit,
    private val onEdit: (InventorySlotUi) -> Unit,
    private val onDelete: (InventorySlotUi) -> Unit,
    private val onAdjust: (InventorySlotUi) -> Unit,
    private val onFilter: (InventoryFilter?) -> Unit,
) : Function1<LazyListScope, Unit> {
  /**
   * Arguments are positional and must follow the builder's order with scope last. Many share a
   * type, such as the two item lists, the two counters and the four item callbacks, so a swap
   * still compiles.
   */
  override fun invoke(scope: LazyListScope) {
    addInventoryListItems10(uiState, items, searchState, filterState, sortState, expandedState,
        dialogState, selectedState, filteredItems, highOpenTickets, issuedWithoutDue, onSelect,
        onEdit, onDelete, onAdjust, onFilter, scope)
  }
}
