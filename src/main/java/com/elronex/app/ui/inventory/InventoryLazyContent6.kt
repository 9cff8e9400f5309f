package com.elronex.app.ui.inventory

import androidx.compose.foundation.lazy.LazyListScope

// Lazy list content that forwards the captured counters and lists to the list builder.
internal class InventoryLazyContent6(
    private val uiState: InventoryUiState,
    private val overdue: Int,
    private val trend: List<DailyTrendEntry>,
    private val trendMax: Int,
) : Function1<LazyListScope, Unit> {
  /**
   * Arguments are positional with scope last.
   */
  override fun invoke(scope: LazyListScope) {
    addInventoryListItems6(uiState, overdue, trend, trendMax, scope)
  }
}
