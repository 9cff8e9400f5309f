/*
 * Draws the Wreck dive-type chip with the given label. It matches the current type without regard
 * to case and toggles between "Wreck" and no type when tapped.
 */
package com.elronex.app.ui.explore

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.elronex.app.ui.theme.ExploreChromeColors

@Composable
internal fun LazyItemScope.QuickFiltersWreckItem(
    chrome: ExploreChromeColors,
    wreckLabel: String,
    selectedDiveType: String?,
    onDiveType: (String?) -> Unit,
) {
    // Because case is ignored, "wreck" or "WRECK" also counts as selected.
    val wreckSelected = selectedDiveType.equals("Wreck", ignoreCase = true)
    IosExploreQuickFilterChip(
        chrome = chrome,
        label = wreckLabel,
        selected = wreckSelected,
        onClick = { onDiveType(if (selectedDiveType.equals("Wreck", true)) null else "Wreck") },
    )
}
