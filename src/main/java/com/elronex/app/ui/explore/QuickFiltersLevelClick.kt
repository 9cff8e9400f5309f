/*
 * A click handler that toggles one difficulty level: it sends null if that level is already
 * selected, and otherwise sends the level.
 */
package com.elronex.app.ui.explore

internal class QuickFiltersLevelClick(
    private val onDifficulty: (String?) -> Unit,
    private val selectedDifficulty: String?,
    private val level: String,
) : () -> Unit {
    override fun invoke() {
        // The comparison uses the selection captured when the handler was built.
        onDifficulty(if (selectedDifficulty == level) null else level)
    }
}
