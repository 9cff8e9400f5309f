package com.elronex.app.ui.inventory

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import com.elronex.app.data.remote.dto.InventoryItemLocal

// Lazy list content that forwards its captured state and callbacks to the list builder.
internal class InventoryListContent(
    private val uiState: InventoryUiState,
    private val searchState: MutableState<String>,
    private val statusState: MutableState<String>,
    private val categoryState: MutableState<String>,
    private val conditionState: MutableState<String>,
    private val dueState: MutableState<String>,
    private val sortState: MutableState<String>,
    private val filteredItems: List<InventoryItemLocal>,
    private val onCheckout: (InventoryItemLocal) -> Unit,
    private val onCheckin: (String) -> Unit,
    private val onInspection: (InventoryItemLocal) -> Unit,
    private val onEdit: (InventoryItemLocal) -> Unit,
    private val onOpenItem: (InventoryItemLocal) -> Unit,
) : Function1<LazyListScope, Unit> {
  /**
   * Arguments are positional and must follow the builder's order with scope last. Many share a
   * type, such as the six filter states and the four item callbacks, so a swap still compiles.
   */
  override fun invoke(scope: LazyListScope) {
    addInventoryListItems(uiState, searchState, statusState, categoryState, conditionState, dueState,
        sortState, filteredItems, onCheckout, onCheckin, onInspection, onEdit, onOpenItem, scope)
  }
}
