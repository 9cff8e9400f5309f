/*
 * Shows a full-width "Reset filters" button only when the search text or any of the five filter
 * states differs from its default, and clicking the button writes every default back. The states
 * are MutableState objects passed in by the caller. Writing them here updates any code that reads
 * them, and on recomposition this button hides again.
 */
package com.elronex.app.ui.inventory

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier

class ResetFiltersButton(
    private val searchQuery: MutableState<String>,
    private val statusFilter: MutableState<String>,
    private val categoryFilter: MutableState<String>,
    private val conditionFilter: MutableState<String>,
    private val dueFilter: MutableState<String>,
    private val sortFilter: MutableState<String>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // The defaults are a blank search, "all" for the four filters and "recent" for sort. For
        // example, a search of "  " counts as default because isNotBlank is false, so no button
        // appears.
        val filtersNonDefault =
            searchQuery.value.isNotBlank() ||
                statusFilter.value != "all" ||
                categoryFilter.value != "all" ||
                conditionFilter.value != "all" ||
                dueFilter.value != "all" ||
                sortFilter.value != "recent"
        if (filtersNonDefault) {
            // The click restores the same defaults checked above. If the two sets of values
            // differ, the button stays visible after a reset.
            TextButton(
                onClick = {
                    searchQuery.value = ""
                    statusFilter.value = "all"
                    categoryFilter.value = "all"
                    conditionFilter.value = "all"
                    dueFilter.value = "all"
                    sortFilter.value = "recent"
                },
                modifier = Modifier.fillMaxWidth(),
            ) {
                Text("Reset filters")
            }
        }
    }
}
