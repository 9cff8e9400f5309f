/*
 * Draws one explore result as a full-width clickable card inside a lazy list, taking the site at
 * index from sites. The click handler comes from exploreSiteClickAction and is kept across
 * recompositions. The card body stacks a kind label and the name, and adds a location line when
 * region or country holds text.
 */
package com.elronex.app.ui.search

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.elronex.app.R
import com.elronex.app.data.remote.dto.ExploreDiveSite
import com.elronex.app.data.remote.dto.ExploreItemKind

@Composable
fun LazyItemScope.ExploreSiteItemContent(
    sites: List<ExploreDiveSite>,
    innerNav: NavController,
    index: Int,
) {
    val site = sites[index]
    // Keyed on site and innerNav, so the handler is rebuilt only when either of them changes.
    val onClick = remember(site, innerNav) { exploreSiteClickAction(site, innerNav) }
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick),
        elevation = CardDefaults.cardElevation(defaultElevation = 2.dp),
    ) {
        Column(
            Modifier.padding(14.dp),
        ) {
            // This when is used as an expression with no else branch, so it must cover every kind,
            // and a new kind needs its label added here.
            val kindLabel = when (site.kind) {
                ExploreItemKind.DIVE_CENTER -> stringResource(R.string.explore_centers)
                ExploreItemKind.SHOP -> stringResource(R.string.explore_shops)
                ExploreItemKind.DIVE_SITE -> stringResource(R.string.explore_sites)
            }
            Text(
                kindLabel,
                style = MaterialTheme.typography.labelMedium,
                color = MaterialTheme.colorScheme.primary,
            )
            Text(
                site.name,
                style = MaterialTheme.typography.titleMedium,
            )
            // Nulls and blank parts are dropped: a null region with country "Malta" gives "Malta",
            // and both present gives "Gozo, Malta".
            val location = listOfNotNull(site.region, site.country)
                .filter { it.isNotBlank() }
                .joinToString(", ")
            // The string is empty when both parts are missing or blank, so the location line is
            // skipped.
            if (location.isNotBlank()) {
                Text(
                    location,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        }
    }
}
