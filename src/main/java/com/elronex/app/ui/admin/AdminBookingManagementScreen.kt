package com.elronex.app.ui.admin

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.elronex.app.AppGraph
import com.elronex.app.R
import com.elronex.app.data.remote.dto.AdminBookingLocal
import com.elronex.app.ui.theme.elroNexTopAppBarColors

private val bookingActions = listOf(
    "confirmed" to R.string.admin_bookings_action_confirm,
    "completed" to R.string.admin_bookings_action_complete,
    "cancelled" to R.string.admin_bookings_action_cancel,
    "pending" to R.string.admin_bookings_action_pending,
)

/** The centre's bookings: search, status filter, KPIs, and a booking's detail with its status actions. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AdminBookingManagementRoute(graph: AppGraph, nav: NavController) {
    val model: AdminBookingsViewModel = viewModel(factory = AdminBookingsViewModel.factory(graph))
    val state = model.state.collectAsState()
    val query = remember { mutableStateOf("") }
    val statusFilter = remember { mutableStateOf("all") }
    var detail by remember { mutableStateOf<AdminBookingLocal?>(null) }
    val all = state.value.bookings
    val q = query.value.trim()
    val visible = all.filter { b ->
        (statusFilter.value == "all" || b.status.equals(statusFilter.value, ignoreCase = true)) &&
            (q.isEmpty() || listOf(b.id, b.date, b.startTime, b.diveCenterId, b.serviceId.orEmpty()).any { it.contains(q, ignoreCase = true) })
    }
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.admin_bookings_title)) },
                navigationIcon = { BackNavigationButton(nav).Content() },
                actions = { RefreshButton(model, state).Content() },
                colors = elroNexTopAppBarColors(),
            )
        },
    ) { padding ->
        LazyColumn(
            Modifier.fillMaxSize().padding(padding),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            item { QueryField(query).Content() }
            item { BookingStatusFilterRow(statusFilter).Content() }
            item {
                KpiLine(
                    all.size,
                    all.count { it.status == "pending" },
                    all.count { it.status == "confirmed" },
                    all.filter { it.status != "cancelled" }.sumOf { it.amount },
                ).Content()
            }
            if (state.value.error != null) item { ErrorLine(state).Content() }
            if (visible.isEmpty() && !state.value.loading) item { Text(stringResource(R.string.admin_bookings_empty)) }
            items(visible, key = { it.id }) { b ->
                Box(Modifier.clickable { detail = b }) { BookingCalendarRow(b) }
            }
        }
    }
    detail?.let { b ->
        AlertDialog(
            onDismissRequest = { detail = null },
            title = { Text(stringResource(R.string.admin_bookings_detail_title)) },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    Text("${stringResource(R.string.admin_bookings_detail_id)}: ${b.id}")
                    Text("${stringResource(R.string.admin_bookings_detail_date_time)}: ${b.date} ${b.startTime}")
                    Text("${stringResource(R.string.admin_bookings_detail_service)}: ${b.serviceId.orEmpty()}")
                    Text("${stringResource(R.string.admin_bookings_detail_participants)}: ${b.participantsCount}")
                    Text("${stringResource(R.string.admin_bookings_detail_amount)}: ${formatCurrency(b.amount)}")
                    // Every status but the current one is offered.
                    bookingActions.filter { it.first != b.status }.forEach { (status, label) ->
                        TextButton(onClick = {
                            model.setStatus(b.id, status)
                            detail = null
                        }) { Text(stringResource(label)) }
                    }
                }
            },
            confirmButton = { TextButton(onClick = { detail = null }) { Text(stringResource(R.string.common_close)) } },
        )
    }
}
