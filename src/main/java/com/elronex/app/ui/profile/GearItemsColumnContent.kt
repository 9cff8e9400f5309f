/*
 * Shows the list held in a shared mutable state, one NewGearItemRow per entry, with thin inset
 * dividers between rows. Each row gets a delete callback that writes a filtered list back to that
 * same state, which makes the column recompose without the removed item.
 */
package com.elronex.app.ui.profile

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.elronex.app.data.remote.dto.GearProfileItemStored

internal class GearItemsColumnContent(
    private val items: MutableState<List<GearProfileItemStored>>,
) {
    @Composable
    operator fun invoke() {
        Column(
            modifier = Modifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            items.value.forEachIndexed { idx, item ->
                // Removes this item from the list by id
                val onDelete = remember(item) {
                    {
                        // Filters the current list at click time rather than the list seen at
                        // composition, and drops every entry whose id matches, so ids [1, 2, 1]
                        // become [2] after deleting id 1.
                        items.value = items.value.filter { g -> g.id != item.id }
                    }
                }
                NewGearItemRow(item, onDelete)
                // Draws dividers only between rows: with three items, rows 0 and 1 get one each
                // and the last gets none, while an empty list draws nothing.
                if (idx < items.value.lastIndex) {
                    HorizontalDivider(
                        modifier = Modifier.padding(start = 16.dp),
                        thickness = 0.5.dp,
                        color = gearListSeparatorColor(),
                    )
                }
            }
        }
    }
}
