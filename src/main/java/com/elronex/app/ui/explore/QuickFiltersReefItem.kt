/*
 * Draws the Reef dive-type chip with the given label. It matches the current type without regard
 * to case and toggles between "Reef" and no type when tapped.
 */
package com.elronex.app.ui.explore

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.elronex.app.ui.theme.ExploreChromeColors

@Composable
internal fun LazyItemScope.QuickFiltersReefItem(
    chrome: ExploreChromeColors,
    reefLabel: String,
    selectedDiveType: String?,
    onDiveType: (String?) -> Unit,
) {
    // Because case is ignored, "reef" or "REEF" also counts as selected.
    val reefSelected = selectedDiveType.equals("Reef", ignoreCase = true)
    IosExploreQuickFilterChip(
        chrome = chrome,
        label = reefLabel,
        selected = reefSelected,
        onClick = { onDiveType(if (selectedDiveType.equals("Reef", true)) null else "Reef") },
    )
}
