/*
 * Draws one lazy-list trend row: the index picks an entry, and its date and count become a
 * progress row scaled by trendMax.
 */
package com.elronex.app.ui.inventory

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

/** Daily trend rows for reports. */
class InventoryReportsTrendItem(
    private val items: List<DailyTrendEntry>,
    private val trendMax: Int,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, i: Int) {
        // An index outside items throws, so the list's item count must equal items.size.
        val entry = items[i]
        DashboardProgressRow(
            label = entry.date.toString(),
            count = entry.count,
            maxCount = trendMax,
        )
    }
}
