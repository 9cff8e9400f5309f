/*
 * Renders one list row by looking up the site at the given index and showing it as a card with the
 * user's position.
 */
package com.elronex.app.ui.explore

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.elronex.app.data.remote.dto.ExploreDiveSite
import com.elronex.app.ui.theme.ExploreChromeColors

class ExploreListItemContent(
    private val items: List<ExploreDiveSite>,
    private val chrome: ExploreChromeColors,
    private val userLatLng: Pair<Double, Double>?,
    private val onTap: (ExploreDiveSite) -> Unit,
) {
    @Composable
    operator fun invoke(@Suppress("UNUSED_PARAMETER") scope: LazyItemScope, i: Int) {
        // The index must lie within items, or the list lookup throws.
        val site = items[i]
        SiteCard(
            chrome,
            site,
            userLatLng,
            { onTap(site) },
        )
    }
}
