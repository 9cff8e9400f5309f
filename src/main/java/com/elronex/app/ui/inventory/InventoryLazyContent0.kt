package com.elronex.app.ui.inventory

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState

// Lazy list content that forwards its captured state and callbacks to the list builder.
internal class InventoryLazyContent0(
    private val uiState: InventoryUiState,
    private val items: List<InventorySlotUi>,
    private val selectedState: MutableState<InventoryListTab?>,
    private val filterState: MutableState<InventoryFilter?>,
    private val onSelect: (InventorySlotUi) -> Unit,
    private val onEdit: (InventorySlotUi) -> Unit,
    private val onDelete: (InventorySlotUi) -> Unit,
    private val onAction: (InventorySlotUi) -> Unit,
) : Function1<LazyListScope, Unit> {
  /**
   * The states arrive as MutableState holders rather than values, so the builder reads and can
   * write their current contents whenever the list is rebuilt.
   */
  override fun invoke(scope: LazyListScope) {
    addInventoryListItems0(uiState, items, selectedState, filterState, onSelect, onEdit, onDelete,
        onAction, scope)
  }
}
