/*
 * Runs the app-wide search screen: the text field sends every keystroke to GlobalSearchViewModel,
 * which debounces it and then queries users and places. The view model holds one
 * GlobalSearchUiState in a StateFlow, and GlobalSearchRoute redraws from it. A search term under
 * two characters clears the results and shows a hint instead of searching. Places combine the
 * server's dive-site search with dive centres and shops whose names contain the term. Tap handlers
 * open a user's profile or a centre's or shop's public page.
 */
package com.elronex.app.ui.search

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.elronex.app.AppGraph
import com.elronex.app.R
import com.elronex.app.data.ExploreRepository
import com.elronex.app.data.SocialRepository
import com.elronex.app.data.remote.dto.ExploreDiveSite
import com.elronex.app.data.remote.dto.ExploreItemKind
import com.elronex.app.data.remote.dto.UserDto
import com.elronex.app.ui.navigation.InnerRoutes
import com.elronex.app.ui.notifications.BackNavigationIcon
import com.elronex.app.ui.theme.IosDesign
import com.elronex.app.ui.theme.elroNexTopAppBarColors
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/**
 * One immutable snapshot of the screen; every change is made by copying it. hasSearched stays
 * false until a search finishes, which is how the route decides whether to show a hint or the
 * results.
 */
data class GlobalSearchUiState(
    val query: String = "",
    val loading: Boolean = false,
    val hasSearched: Boolean = false,
    val error: String? = null,
    val users: List<UserDto> = emptyList(),
    val sites: List<ExploreDiveSite> = emptyList(),
)

/** Searches users (server) and places: dive sites (server search) plus centres and shops whose name matches. */
class GlobalSearchViewModel(private val graph: AppGraph) : ViewModel() {
    private val _state = MutableStateFlow(GlobalSearchUiState())
    val state: StateFlow<GlobalSearchUiState> = _state
    /**
     * The running debounce and search coroutine, kept so that the next keystroke can cancel it.
     */
    private var job: Job? = null

    fun onQueryChange(q: String) {
        // The query is stored at once so the text field echoes the typing, even if no search
        // follows.
        _state.value = _state.value.copy(query = q)
        // Cancelling the previous job means only the latest query's results can reach the state.
        job?.cancel()
        val term = q.trim()
        // Fewer than 2 characters clears the results instead of searching.
        if (term.length < 2) {
            // A fresh state resets the lists, loading, error and hasSearched, and keeps only the
            // raw query.
            _state.value = GlobalSearchUiState(query = q)
            return
        }
        job = viewModelScope.launch {
            // This is a 300 ms debounce: a keystroke within that time cancels this job before any
            // request is sent.
            delay(300)
            _state.value = _state.value.copy(loading = true, error = null)
            val explore = ExploreRepository(graph)
            val result = runCatching {
                // A blank stored language tag falls back to "en".
                val lang = graph.tokenStore.getAppLanguageTag().ifBlank { "en" }
                val users = SocialRepository(graph).searchUsers(term)
                // Centres and shops are filtered here, on the client, by a case-insensitive name
                // match. For example, the term "reef" keeps "Blue Reef Divers".
                val sites = explore.getDiveSitesExplore(lang, 1, 20, null, null, null, null, null, null, "name", term) +
                    (explore.getDiveCenters(100) + explore.getShops(100)).filter { it.name.contains(term, ignoreCase = true) }
                users to sites
            }
            // On success both lists are replaced. On failure both are cleared and the parsed error
            // is shown. Both paths then set loading to false and hasSearched to true.
            _state.value = result.fold(
                { (users, sites) -> _state.value.copy(users = users, sites = sites) },
                { _state.value.copy(users = emptyList(), sites = emptyList(), error = graph.authRepository.parseErrorMessage(it)) },
            ).copy(loading = false, hasSearched = true)
        }
    }

    companion object {
        /**
         * The factory hands the graph to the view model, because the default factory cannot pass
         * constructor arguments.
         */
        fun factory(graph: AppGraph): ViewModelProvider.Factory = object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T = GlobalSearchViewModel(graph) as T
        }
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun GlobalSearchRoute(graph: AppGraph, nav: NavController) {
    // viewModel() returns the same instance across recompositions, so the typed query and results
    // survive redraws.
    val vm: GlobalSearchViewModel = viewModel(factory = GlobalSearchViewModel.factory(graph))
    val state = vm.state.collectAsState()
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.search_screen_title)) },
                navigationIcon = { BackNavigationIcon(nav) },
                colors = elroNexTopAppBarColors(),
            )
        },
    ) { inner ->
        Column(Modifier.padding(inner).fillMaxSize().padding(horizontal = IosDesign.screenPadding)) {
            OutlinedTextField(
                value = state.value.query,
                onValueChange = vm::onQueryChange,
                modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp),
                placeholder = { Text(stringResource(R.string.search_query_hint)) },
                singleLine = true,
            )
            // The hint shows only before any search and while nothing is loading. A blank query
            // shows the intro text. A one-character query, or a query still in its 300 ms wait
            // before the first search, shows the minimum-length text.
            if (!state.value.hasSearched && !state.value.loading) {
                Text(
                    stringResource(if (state.value.query.isBlank()) R.string.search_intro_hint else R.string.search_min_chars),
                    color = TextTertiary,
                )
            }
            Box(Modifier.fillMaxSize()) { GlobalSearchResultsContent(state, nav) }
        }
    }
}

internal val RedError = Color(0xFFFF3B30)
internal val TextTertiary = Color(0xFF8E8E93)

@Composable
internal fun SearchSectionHeader(text: String) {
    Text(text, Modifier.padding(top = 8.dp), style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
}

@Composable
internal fun UserDtoCardBody(dto: UserDto) {
    Column(Modifier.padding(14.dp)) {
        Text(dto.displayName(), style = MaterialTheme.typography.titleMedium)
        dto.username?.takeIf { it.isNotBlank() }?.let { Text("@$it", style = MaterialTheme.typography.bodySmall) }
    }
}

/**
 * The handler navigates to the user's profile route, built from the user's id.
 */
internal fun userClickAction(dto: UserDto, nav: NavController): () -> Unit = { nav.navigate(InnerRoutes.userProfile(dto.id)) }

/** Centres and shops open their public pages; dive sites have no page of their own, so a tap does nothing. */
internal fun exploreSiteClickAction(site: ExploreDiveSite, nav: NavController): () -> Unit = {
    when (site.kind) {
        ExploreItemKind.DIVE_CENTER -> nav.navigate(InnerRoutes.diveCenterPublic(site.id))
        ExploreItemKind.SHOP -> nav.navigate(InnerRoutes.shopPublic(site.id))
        // Dive sites fall through to Unit, so a tap does nothing.
        ExploreItemKind.DIVE_SITE -> Unit
    }
}
