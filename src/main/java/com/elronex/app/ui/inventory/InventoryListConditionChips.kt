/*
 * Shows three filter chips that work as a single-choice selector over a caller-owned string state
 * for item condition. Each chip is selected when the state equals its key, and clicking it writes
 * that key back. While the state holds "all", "good" or "needs_service", exactly one chip appears
 * selected, and any other value selects none. As an extension of LazyItemScope, it can only be
 * called inside a lazy list item.
 */
package com.elronex.app.ui.inventory

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.elronex.app.R

// Horizontally scrollable row of chips selecting the inventory condition filter.
@Composable
internal fun LazyItemScope.InventoryListConditionChips(conditionFilter: MutableState<String>) {
    // The remembered scroll state keeps the scroll offset across recompositions and lets the chips
    // scroll sideways when they are wider than the row.
    Row(
        Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top,
    ) {
        FilterChip(
            selected = conditionFilter.value == "all",
            onClick = { conditionFilter.value = "all" },
            label = { Text(stringResource(R.string.inventory_filter_condition_all)) },
        )
        FilterChip(
            selected = conditionFilter.value == "good",
            onClick = { conditionFilter.value = "good" },
            label = { Text(stringResource(R.string.inventory_filter_condition_good)) },
        )
        FilterChip(
            selected = conditionFilter.value == "needs_service",
            onClick = { conditionFilter.value = "needs_service" },
            label = { Text(stringResource(R.string.inventory_filter_condition_needs_service)) },
        )
    }
}
