/*
 * Draws one dive-site row of a lazy list, found by index in items, with a DiveSiteHeadline and a
 * country-and-region subtitle. Tapping the row runs a DiveSiteSelectAction built from the site and
 * three shared states.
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

internal class DiveSiteItem(
    private val items: List<ExploreDiveSite>,
    private val selectedDiveSiteState: MutableState<ExploreDiveSite?>,
    private val addSectionState: MutableState<String?>,
    private val siteSearchState: MutableState<String>,
) {
    @Composable
    operator fun invoke(item: LazyItemScope, index: Int): Unit {
        // index must be below items.size, or this lookup throws IndexOutOfBoundsException.
        val site = items[index]
        // Country and region, skipping blank parts
        val subtitle = listOfNotNull(
            site.country.takeIf { it.isNotBlank() },
            site.region.takeIf { it.isNotBlank() },
        ).joinToString(", ")
        // The remember is keyed on the site, so recomposition reuses the same handler until the
        // row's site changes.
        val selectAction = remember(site) {
            DiveSiteSelectAction(site, selectedDiveSiteState, addSectionState, siteSearchState)
        }
        // With country "Malta" and a blank region the subtitle is "Malta". With both parts blank
        // it is an empty string, not null.
        ListItem(
            headlineContent = DiveSiteHeadline(site),
            supportingContent = DiveSiteSupporting(subtitle),
            modifier = Modifier.fillMaxWidth().clickable(onClick = selectAction),
        )
    }
}
