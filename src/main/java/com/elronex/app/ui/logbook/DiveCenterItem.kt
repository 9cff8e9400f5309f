/*
 * Draws one dive-center row of a lazy list, found by index in items, with a DiveCenterHeadline and
 * a region-or-country subtitle. Tapping the row runs a DiveCenterSelectAction built from that
 * center and the two shared states.
 */
package com.elronex.app.ui.logbook

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.ListItem
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

import com.elronex.app.data.remote.dto.ExploreDiveSite

internal class DiveCenterItem(
    private val items: List<ExploreDiveSite>,
    private val selectedDiveCenterState: MutableState<ExploreDiveSite?>,
    private val addSectionState: MutableState<String?>,
) {
    @Composable
    operator fun invoke(item: LazyItemScope, index: Int): Unit {
        // index must be below items.size, or this lookup throws IndexOutOfBoundsException.
        val c = items[index]
        // Falls back to the country when no region is set
        val diveCenterSubtitle = c.region.ifBlank { c.country }
        // A region of "  " with country "Malta" gives "Malta", because ifBlank treats
        // whitespace-only text as blank.
        ListItem(
            headlineContent = DiveCenterHeadline(c),
            supportingContent = DiveCenterSupporting(diveCenterSubtitle),
            modifier = Modifier
                .fillMaxWidth()
                .clickable(
                    onClick = remember(c) {
                        // The remember is keyed on c only. The same handler is kept across
                        // recompositions while the center stays equal, and a new one is built when
                        // the row shows a different center.
                        DiveCenterSelectAction(c, selectedDiveCenterState, addSectionState)
                    },
                ),
        )
    }
}
