/*
 * Draws the dive-type chip at the given index of items, using the type string as its label, and
 * toggles that type on and off when tapped.
 */
package com.elronex.app.ui.explore

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.elronex.app.ui.theme.ExploreChromeColors

@Composable
internal fun LazyItemScope.QuickFiltersTypeItem(
    items: List<String>,
    index: Int,
    chrome: ExploreChromeColors,
    selectedDiveType: String?,
    onDiveType: (String?) -> Unit,
) {
    // index must lie within items, or this throws.
    val type = items[index]
    // The match is exact and case-sensitive, so "wreck" does not select "Wreck".
    val selected = selectedDiveType == type
    IosExploreQuickFilterChip(
        chrome = chrome,
        label = type,
        selected = selected,
        onClick = { onDiveType(if (selectedDiveType == type) null else type) },
    )
}
