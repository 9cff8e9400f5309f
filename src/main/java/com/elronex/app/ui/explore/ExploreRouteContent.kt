/*
 * Renders the explore list inside a pull-to-refresh box. It reads the category, filtered sites and
 * sort from the current UI state and writes a tapped site into the shared selection holder.
 */
package com.elronex.app.ui.explore

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier

import com.elronex.app.data.remote.dto.ExploreDiveSite
import com.elronex.app.ui.theme.ExploreChromeColors

class ExploreRouteContent(
    private val chrome: ExploreChromeColors,
    private val userLatLng: Pair<Double, Double>?,
    private val state: State<ExploreUiState>,
    private val selectedSite: MutableState<ExploreDiveSite?>,
) {
    @Composable
    operator fun invoke(@Suppress("UNUSED_PARAMETER") pullToRefreshBox: BoxScope) {
        // Reading state.value during composition subscribes this content to the state, so each new
        // UI state recomposes the list with fresh values.
        val selectedCategory = state.value.selectedCategory
        val filteredSites = state.value.filteredSites
        val selectedSort = state.value.selectedSort
        ExploreList(
            chrome,
            selectedCategory,
            filteredSites,
            userLatLng,
            selectedSort,
            { site: ExploreDiveSite -> selectedSite.value = site },
            Modifier.fillMaxSize(),
        )
    }
}
