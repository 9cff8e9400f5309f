/*
 * Draws the "all types" chip in a lazy row of quick filters. It shows as selected only when the
 * dive type is null, and tapping it clears the dive type.
 */
package com.elronex.app.ui.explore

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.elronex.app.R
import com.elronex.app.ui.theme.ExploreChromeColors

@Composable
internal fun LazyItemScope.QuickFiltersAllTypesItem(
    chrome: ExploreChromeColors,
    selectedDiveType: String?,
    onDiveType: (String?) -> Unit,
) {
    val allSelected = selectedDiveType == null
    IosExploreQuickFilterChip(
        chrome = chrome,
        label = stringResource(R.string.explore_all_types),
        selected = allSelected,
        onClick = { onDiveType(null) },
    )
}
