package com.elronex.app.ui.inventory

import androidx.compose.foundation.lazy.LazyListScope

// Lazy list content that forwards the captured counters and lists to the list builder.
internal class InventoryReportsContent(
    private val uiState: InventoryUiState,
    private val overdue: Int,
    private val trend: List<DailyTrendEntry>,
    private val trendMax: Int,
) : Function1<LazyListScope, Unit> {
  /**
   * Arguments are positional with scope last.
   */
  override fun invoke(scope: LazyListScope) {
    addInventoryReportsItems(uiState, overdue, trend, trendMax, scope)
  }
}
