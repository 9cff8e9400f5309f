/*
 * Shows a quick-filter chip for beginner difficulty. The chip is selected when the current
 * difficulty equals "Beginner", ignoring case.
 */
package com.elronex.app.ui.explore

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.elronex.app.ui.theme.ExploreChromeColors

class QuickFiltersBeginnerItem(
    private val chrome: ExploreChromeColors,
    private val beginnerLabel: String,
    private val selectedDifficulty: String?,
    private val onDifficulty: (String?) -> Unit,
) {
    @Composable
    operator fun invoke(@Suppress("UNUSED_PARAMETER") item: LazyItemScope) {
        // A null difficulty compares as unequal, so the chip shows unselected.
        val beginnerSelected = selectedDifficulty.equals("Beginner", ignoreCase = true)
        IosExploreQuickFilterChip(
            chrome,
            beginnerLabel,
            beginnerSelected,
        ) {
            // A tap toggles the filter. A selected chip clears the difficulty to null, so a stored
            // "beginner" also clears; otherwise the tap sets "Beginner".
            onDifficulty(if (selectedDifficulty.equals("Beginner", ignoreCase = true)) null else "Beginner")
        }
    }
}
