package com.elronex.app.ui.admin

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.Checkbox
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.elronex.app.AppGraph
import com.elronex.app.R
import com.elronex.app.data.AdminAffiliatedSitesRepository
import com.elronex.app.data.ExploreRepository
import com.elronex.app.data.remote.dto.ExploreDiveSite
import com.elronex.app.ui.theme.elroNexTopAppBarColors
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

data class AdminAffiliatedSitesUiState(
    val loading: Boolean = true,
    val error: String? = null,
    val centers: List<ExploreDiveSite> = emptyList(),
    val sites: List<ExploreDiveSite> = emptyList(),
)

/** Explore's centres and dive sites, and each centre's affiliated sites kept by AdminAffiliatedSitesRepository. */
class AdminAffiliatedSitesViewModel(private val graph: AppGraph) : ViewModel() {
    private val repo = AdminAffiliatedSitesRepository(graph)
    private val _state = MutableStateFlow(AdminAffiliatedSitesUiState())
    val state: StateFlow<AdminAffiliatedSitesUiState> = _state.asStateFlow()

    init {
        viewModelScope.launch {
            runCatching {
                val explore = ExploreRepository(graph)
                explore.getDiveCenters(100) to explore.getDiveSites(graph.tokenStore.getAppLanguageTag().ifBlank { "en" }, 1, 200)
            }.onSuccess { (centers, sites) -> _state.update { it.copy(loading = false, centers = centers, sites = sites) } }
                .onFailure { e -> _state.update { it.copy(loading = false, error = e.message) } }
        }
    }

    suspend fun centerSites(centerId: String): List<String> = repo.getCenterSites(centerId)

    fun saveCenterSites(centerId: String, siteIds: Set<String>) {
        viewModelScope.launch {
            runCatching { repo.saveCenterSites(centerId, siteIds) }.onFailure { e -> _state.update { it.copy(error = e.message) } }
        }
    }

    companion object {
        fun factory(graph: AppGraph): ViewModelProvider.Factory = adminFactory { AdminAffiliatedSitesViewModel(graph) }
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AdminAffiliatedSitesRoute(graph: AppGraph, nav: NavController) {
    val vm: AdminAffiliatedSitesViewModel = viewModel(factory = AdminAffiliatedSitesViewModel.factory(graph))
    val state = vm.state.collectAsState()
    val selectedCenterId = remember { mutableStateOf<String?>(null) }
    val selectedSiteIds = remember { mutableStateMapOf<String, Boolean>() }
    val siteQuery = remember { mutableStateOf("") }
    LaunchedEffect(selectedCenterId.value) {
        selectedSiteIds.clear()
        selectedCenterId.value?.let { id -> vm.centerSites(id).forEach { selectedSiteIds[it] = true } }
    }
    val q = siteQuery.value.trim()
    val filtered = state.value.sites.filter { s -> q.isEmpty() || listOf(s.name, s.region, s.country).any { it.contains(q, ignoreCase = true) } }
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.admin_affiliated_sites_title)) },
                navigationIcon = { BackNavigationButton(nav).Content() },
                colors = elroNexTopAppBarColors(),
            )
        },
    ) { padding ->
        LazyColumn(
            Modifier.fillMaxSize().padding(padding),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            item {
                Text(stringResource(R.string.admin_affiliated_sites_center_label), style = MaterialTheme.typography.titleSmall)
                if (state.value.centers.isEmpty() && !state.value.loading) Text(stringResource(R.string.admin_affiliated_sites_no_centers))
                Row(Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    state.value.centers.forEach { c ->
                        FilterChip(selected = selectedCenterId.value == c.id, onClick = { selectedCenterId.value = c.id }, label = { Text(c.name) })
                    }
                }
            }
            if (state.value.error != null) item { AdminAffiliatedSitesErrorItem(state) }
            if (selectedCenterId.value == null) {
                item { Text(stringResource(R.string.admin_affiliated_sites_select_center)) }
            } else {
                item {
                    AdminAffiliatedSitesSearchAndActions(selectedSiteIds.size, filtered, siteQuery, vm, selectedSiteIds, selectedCenterId)
                }
                items(filtered, key = { it.id }) { site ->
                    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                        Checkbox(
                            checked = selectedSiteIds[site.id] == true,
                            onCheckedChange = SiteSelectionToggle(selectedSiteIds, site, vm, selectedCenterId),
                        )
                        Text(listOf(site.name, site.locationLabel.orEmpty()).filter { it.isNotBlank() }.joinToString(" · "))
                    }
                }
            }
        }
    }
}
