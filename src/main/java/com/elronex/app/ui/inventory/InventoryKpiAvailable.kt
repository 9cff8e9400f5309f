/*
 * Passes a localized label and the available count, as plain decimal text, to KpiCard as one lazy
 * list item.
 */
package com.elronex.app.ui.inventory

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.elronex.app.R

internal class InventoryKpiAvailable(
  private val available: Int,
) {
  @Composable
  operator fun invoke(scope: LazyItemScope) {
    KpiCard(stringResource(R.string.inventory_kpi_available), available.toString())
  }
}
