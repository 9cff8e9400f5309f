/*
 * Draws the "all levels" chip in a lazy row of quick filters. It shows as selected only while no
 * difficulty is chosen, and tapping it clears the difficulty filter.
 */
package com.elronex.app.ui.explore

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.elronex.app.R
import com.elronex.app.ui.theme.ExploreChromeColors

@Composable
internal fun LazyItemScope.QuickFiltersAllLevelsItem(
    chrome: ExploreChromeColors,
    selectedDifficulty: String?,
    onDifficulty: (String?) -> Unit,
) {
    val allLevelsSelected = selectedDifficulty == null
    IosExploreQuickFilterChip(
        chrome = chrome,
        label = stringResource(R.string.explore_all_levels),
        selected = allLevelsSelected,
        onClick = { onDifficulty(null) },
    )
}
