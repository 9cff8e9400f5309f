/*
 * A click handler that toggles one dive type: it sends null if that type is already selected, and
 * otherwise sends the type.
 */
package com.elronex.app.ui.explore

internal class QuickFiltersTypeClick(
    private val onDiveType: (String?) -> Unit,
    private val selectedDiveType: String?,
    private val type: String,
) : () -> Unit {
    override fun invoke() {
        // Exact comparison: "reef" does not clear "Reef".
        onDiveType(if (selectedDiveType == type) null else type)
    }
}
