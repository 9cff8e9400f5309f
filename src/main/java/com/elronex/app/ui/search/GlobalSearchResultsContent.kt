/*
 * Lays out global search results as one scrolling list built from a GlobalSearchUiState. The list
 * holds, in order, an optional error line, a users section, a places section and a no-results
 * message. Each part is added only when the state calls for it. Every check reads state.value, so
 * a new state rebuilds the list. innerNav is handed to each user and site row.
 */
package com.elronex.app.ui.search

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.res.stringResource
import com.elronex.app.R
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController

/**
 * Declared on BoxScope, so it can only be called inside a Box's content.
 */
@Composable
internal fun BoxScope.GlobalSearchResultsContent(
    state: State<GlobalSearchUiState>,
    innerNav: NavController,
) {
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(bottom = 24.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // The error appears above the results rather than replacing them, so users or sites still
        // in state stay visible under it.
        if (state.value.error != null) {
            item {
                Text(
                    "⚠ ${state.value.error}",
                    color = RedError,
                    fontSize = 13.sp,
                    modifier = Modifier.padding(bottom = 4.dp),
                )
            }
        }
        // The header is emitted only when there is at least one user, so an empty list leaves no
        // bare header.
        if (state.value.users.isNotEmpty()) {
            item { SearchSectionHeader(stringResource(R.string.search_section_users)) }
            val users = state.value.users
            // Rows are created by index into users and keyed by each user's id; unlike sites, the
            // id is used alone.
            items(
                users.size,
                key = SearchUserKeyLookup({ it.id }, users),
                contentType = SearchUserContentTypeLookup(SearchUserNoContentType, users),
            ) { index -> UserItemContent(users, innerNav, index) }
        }
        if (state.value.sites.isNotEmpty()) {
            item { SearchSectionHeader(stringResource(R.string.search_section_places)) }
            // Keys join the kind name and id, so a site and a centre sharing an id stay distinct.
            // LazyColumn throws on duplicate keys.
            val sites = state.value.sites
            items(
                sites.size,
                key = SearchSiteKeyLookup({ "${it.kind.name}_${it.id}" }, sites),
                contentType = SearchSiteContentTypeLookup(SearchSiteNoContentType, sites),
            ) { index -> ExploreSiteItemContent(sites, innerNav, index) }
        }
        // All five checks must hold. A query of " a " trims to length 1, so empty lists show no
        // message for it, and no message appears while a search is still loading.
        if (state.value.hasSearched &&
            !state.value.loading &&
            state.value.users.isEmpty() &&
            state.value.sites.isEmpty() &&
            state.value.query.trim().length >= 2
        ) {
            item {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 32.dp, start = 16.dp, end = 16.dp),
                    contentAlignment = Alignment.Center,
                ) {
                    Text(
                        stringResource(R.string.search_no_results),
                        color = TextTertiary,
                        fontSize = 15.sp,
                    )
                }
            }
        }
    }
}
