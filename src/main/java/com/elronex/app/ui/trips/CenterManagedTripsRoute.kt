package com.elronex.app.ui.trips

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.elronex.app.AppGraph
import com.elronex.app.R
import com.elronex.app.data.remote.dto.TripListItemDto
import com.elronex.app.data.repository.TripsRepository
import com.elronex.app.ui.theme.PartnerShellCircleAddButton
import com.elronex.app.ui.theme.elroNexTopAppBarColors
import kotlinx.coroutines.launch
import retrofit2.HttpException

/** A centre's own trips: open, create, and delete after a confirm (refused while the trip has bookings). */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CenterManagedTripsRoute(graph: AppGraph, centerId: String, innerNav: NavController) {
    val vm: TripsListViewModel = viewModel(key = "center_trips_$centerId", factory = TripsListViewModel.factory(graph, centerId))
    val state = vm.state.collectAsState()
    LaunchedEffect(Unit) { vm.refresh() }
    val tripPendingDelete = remember { mutableStateOf<TripListItemDto?>(null) }
    val deleteInProgress = remember { mutableStateOf(false) }
    val snackbar = remember { SnackbarHostState() }
    val scope = rememberCoroutineScope()
    val blocked = stringResource(R.string.trip_delete_blocked_bookings)
    Scaffold(
        topBar = {
            CenterAlignedTopAppBar(
                title = { Text(stringResource(R.string.trip_management_title)) },
                actions = {
                    PartnerShellCircleAddButton(
                        onClick = { innerNav.navigate("trip_create") },
                        contentDescription = stringResource(R.string.trip_create_cd_fab),
                    )
                },
                colors = elroNexTopAppBarColors(),
            )
        },
        snackbarHost = { SnackbarHost(snackbar) },
    ) { padding ->
        PullToRefreshBox(state.value.loading, vm::refresh, Modifier.fillMaxSize().padding(padding)) {
            CenterManagedTripsPullToRefreshContent(state, innerNav, tripPendingDelete, deleteInProgress)(this)
        }
    }
    val trip = tripPendingDelete.value ?: return
    AlertDialog(
        onDismissRequest = { tripPendingDelete.value = null },
        title = { Text(stringResource(R.string.trip_delete_confirm_title)) },
        text = { Text(stringResource(R.string.trip_delete_confirm_body)) },
        confirmButton = {
            TextButton(onClick = {
                tripPendingDelete.value = null
                deleteInProgress.value = true
                scope.launch {
                    val error = try {
                        TripsRepository(graph).deleteTrip(trip.id)
                        null
                    } catch (e: Exception) {
                        if (e is HttpException && e.code() == 409) blocked else graph.authRepository.parseErrorMessage(e)
                    }
                    deleteInProgress.value = false
                    vm.refresh()
                    error?.let { snackbar.showSnackbar(it) }
                }
            }) { Text(stringResource(R.string.common_delete)) }
        },
        dismissButton = { TextButton(onClick = { tripPendingDelete.value = null }) { Text(stringResource(R.string.common_cancel)) } },
    )
}
