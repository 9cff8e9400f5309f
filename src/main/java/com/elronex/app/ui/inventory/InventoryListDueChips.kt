/*
 * Shows four filter chips that work as a single-choice selector over a caller-owned string state
 * for the due-date filter. Each chip compares the state with its key to decide whether it is
 * selected, and writes that key on click. With "all", "with_due", "no_due" or "overdue" in the
 * state, exactly one chip is selected, and any other value selects none. It extends LazyItemScope,
 * so it can only be called inside a lazy list item.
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

// Horizontally scrollable row of chips selecting the due-date filter.
@Composable
internal fun LazyItemScope.InventoryListDueChips(dueFilter: MutableState<String>) {
    // The remembered scroll state keeps the offset across recompositions, so all four chips stay
    // reachable on narrow screens.
    Row(
        Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // Clicking a chip that is already selected writes the same key again, so a chip never
        // deselects itself and no chip is left unselected.
        FilterChip(
            selected = dueFilter.value == "all",
            onClick = { dueFilter.value = "all" },
            label = { Text(stringResource(R.string.inventory_filter_due_all)) },
        )
        FilterChip(
            selected = dueFilter.value == "with_due",
            onClick = { dueFilter.value = "with_due" },
            label = { Text(stringResource(R.string.inventory_filter_due_with_due)) },
        )
        FilterChip(
            selected = dueFilter.value == "no_due",
            onClick = { dueFilter.value = "no_due" },
            label = { Text(stringResource(R.string.inventory_filter_due_no_due)) },
        )
        FilterChip(
            selected = dueFilter.value == "overdue",
            onClick = { dueFilter.value = "overdue" },
            label = { Text(stringResource(R.string.inventory_filter_due_overdue)) },
        )
    }
}
