/*
 * Builds the trip list screen. It takes the list view model, keeps the search text and chip filter
 * in remembered state, and filters the loaded trips before handing them, with counts, to the list
 * content. The load flag drives the pull-to-refresh indicator. When a finished load leaves no
 * trips, the error or the empty-state title shows instead. Creating a trip is offered only when
 * the cached user has a dive centre, and both the top bar and the empty state navigate to
 * trip_create.
 */
package com.elronex.app.ui.trips

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.elronex.app.AppGraph
import com.elronex.app.R
import java.time.LocalDate

/** All trips: search, filter chips, KPI line, pull-to-refresh; centre admins can create one. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun TripsRoute(graph: AppGraph, innerNav: NavController) {
    val vm: TripsListViewModel = viewModel(factory = TripsListViewModel.factory(graph))
    val state = vm.state.collectAsState()
    // Loads on arrival and again on coming back (from creating a trip).
    LaunchedEffect(Unit) { vm.refresh() }
    // Starts false and turns true once the cached user is read and has a non-blank dive centre.
    val canCreate = produceState(false) { value = !graph.authRepository.cachedUser()?.diveCenterId.isNullOrBlank() }
    // Query and filter live in the composition, so they reset when the screen leaves it.
    val query = remember { mutableStateOf("") }
    val filter = remember { mutableStateOf(TripsListFilter.ALL) }
    val onCreate = { innerNav.navigate("trip_create") }
    Scaffold(topBar = { TripsListTopBar(vm, canCreate.value, onCreate, state)() }) { padding ->
        PullToRefreshBox(
            isRefreshing = state.value.loading,
            onRefresh = vm::refresh,
            modifier = Modifier.fillMaxSize().padding(padding),
        ) {
            val trips = state.value.trips
            // The empty state shows only after loading ends. During a load, an empty list goes to
            // the list branch.
            if (!state.value.loading && trips.isEmpty()) {
                Column(
                    Modifier.fillMaxSize().padding(24.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterVertically),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    // A load error takes the place of the empty-state title.
                    Text(state.value.error ?: stringResource(R.string.trip_list_empty_state_title))
                    if (canCreate.value) Button(onClick = onCreate) { Text(stringResource(R.string.trip_list_cta_create_first)) }
                }
            } else {
                // today is read on each recomposition, so UPCOMING follows the current date.
                val today = LocalDate.now()
                val filtered = trips.filter { it.matches(filter.value, query.value, today) }
                // Counts are taken over all trips, not the filtered ones: 12 trips with 3 full
                // pass 12, 9 and 3.
                val full = trips.count { it.isFull() }
                with(TripsListTabPullToRefreshContent(trips.size, trips.size - full, full, filtered, state, innerNav, query, filter)) {
                    invoke()
                }
            }
        }
    }
}
