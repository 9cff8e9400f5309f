/*
 * Draws the lazy-list card for the achievement at one index.
 */
package com.elronex.app.ui.achievements

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

// ---------------- Item content ----------------

@Composable
fun LazyItemScope.AchievementItemContent(
    items: List<AchievementUi>,
    index: Int
) {
    // An index outside items throws IndexOutOfBoundsException.
    val ui = items[index]
    AchievementCardRow(ui)
}
