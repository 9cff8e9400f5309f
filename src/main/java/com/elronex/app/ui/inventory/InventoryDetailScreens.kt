package com.elronex.app.ui.inventory

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.elronex.app.AppGraph
import com.elronex.app.R
import com.elronex.app.data.AuthRepository
import com.elronex.app.data.InventoryRepository
import com.elronex.app.data.remote.dto.InventoryItemLocal
import com.elronex.app.data.remote.dto.MaintenanceTicketLocal
import com.elronex.app.ui.theme.elroNexTopAppBarColors
import kotlinx.coroutines.launch

private suspend fun centerId(graph: AppGraph) = AuthRepository(graph).cachedUser()?.diveCenterId?.trim().orEmpty()

/** Loads the item and its tickets (newest first) from the user's centre, or the device without one. */
suspend fun loadData(
    graph: AppGraph,
    loading: MutableState<Boolean>,
    error: MutableState<String?>,
    itemId: String,
    item: MutableState<InventoryItemLocal?>,
    tickets: MutableState<List<MaintenanceTicketLocal>>,
) {
    loading.value = true
    error.value = null
    runCatching {
        val repo = InventoryRepository(graph)
        val center = centerId(graph)
        item.value = repo.loadItems(center).firstOrNull { it.id == itemId }
        tickets.value = repo.loadTickets(center).filter { it.itemId == itemId }.sortedByDescending { it.createdAt }
    }.onFailure { error.value = it.message }
    loading.value = false
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun InventoryItemDetailRoute(graph: AppGraph, navController: NavController, itemId: String) {
    val loading = remember { mutableStateOf(true) }
    val error = remember { mutableStateOf<String?>(null) }
    val item = remember { mutableStateOf<InventoryItemLocal?>(null) }
    val tickets = remember { mutableStateOf<List<MaintenanceTicketLocal>>(emptyList()) }
    val showDeleteDialog = remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()
    LaunchedEffect(itemId) { loadData(graph, loading, error, itemId, item, tickets) }
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(item.value?.name ?: stringResource(R.string.inventory_item_detail_title)) },
                navigationIcon = { InventoryBackButton(navController)() },
                actions = { with(InventoryItemDetailActions(scope, graph, itemId, loading, error, item, tickets, showDeleteDialog)) { invoke() } },
                colors = elroNexTopAppBarColors(),
            )
        },
    ) { padding ->
        LazyColumn(
            Modifier.fillMaxSize().padding(padding),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            val current = item.value
            when {
                error.value != null -> item { Text(error.value.orEmpty(), color = MaterialTheme.colorScheme.error) }
                current == null -> if (!loading.value) item { Text(stringResource(R.string.inventory_item_not_found)) }
                else -> {
                    item { ItemDetailCard(current) }
                    item { Text(stringResource(R.string.inventory_item_tickets_title), style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.SemiBold) }
                    if (tickets.value.isEmpty()) item { Text(stringResource(R.string.inventory_empty_tickets)) }
                    val cards = InventoryTicketItem(tickets.value, navController)
                    items(tickets.value.size) { i -> cards.invoke(this, i) }
                }
            }
        }
    }
    if (showDeleteDialog.value) {
        AlertDialog(
            onDismissRequest = { showDeleteDialog.value = false },
            title = { Text(stringResource(R.string.inventory_item_delete_title)) },
            text = { Text(stringResource(R.string.inventory_item_delete_message)) },
            confirmButton = {
                TextButton(onClick = {
                    scope.launch {
                        runCatching { deleteInventoryItem(graph, itemId, navController, showDeleteDialog) }.onFailure { error.value = it.message }
                    }
                }) { Text(stringResource(R.string.common_delete)) }
            },
            dismissButton = { TextButton(onClick = { showDeleteDialog.value = false }) { Text(stringResource(R.string.common_cancel)) } },
        )
    }
}

@Composable
private fun ItemDetailCard(item: InventoryItemLocal) {
    Card(Modifier.fillMaxWidth()) {
        Column(Modifier.fillMaxWidth().padding(12.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Text(item.name, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
            Text("${item.category} • ${inventoryStatusLabel(item.status)} • ${inventoryConditionLabel(item.condition)}", style = MaterialTheme.typography.bodySmall)
            listOf(
                R.string.inventory_field_size to item.size,
                R.string.inventory_field_location to item.location,
                R.string.inventory_field_notes to item.notes,
            ).forEach { (label, v) -> if (!v.isNullOrBlank()) Text("${stringResource(label)}: $v", style = MaterialTheme.typography.bodySmall) }
            if (item.status == "issued") {
                listOf(
                    R.string.inventory_issued_to_line to item.issuedToName,
                    R.string.inventory_due_at_line to item.dueAt,
                    R.string.inventory_checkout_handed_off_line to item.checkoutHandedOffBy,
                    R.string.inventory_checkout_notes_line to item.checkoutNotes,
                ).forEach { (line, v) -> if (!v.isNullOrBlank()) Text(stringResource(line, v), style = MaterialTheme.typography.bodySmall) }
            }
        }
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun InventoryTicketDetailRoute(graph: AppGraph, navController: NavController, ticketId: String) {
    val loading = remember { mutableStateOf(true) }
    val error = remember { mutableStateOf<String?>(null) }
    val ticket = remember { mutableStateOf<MaintenanceTicketLocal?>(null) }
    val item = remember { mutableStateOf<InventoryItemLocal?>(null) }
    LaunchedEffect(ticketId) {
        runCatching {
            val repo = InventoryRepository(graph)
            val center = centerId(graph)
            ticket.value = repo.loadTickets(center).firstOrNull { it.id == ticketId }
            item.value = ticket.value?.let { t -> repo.loadItems(center).firstOrNull { it.id == t.itemId } }
        }.onFailure { error.value = it.message }
        loading.value = false
    }
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.inventory_ticket_detail_title)) },
                navigationIcon = { InventoryTicketDetailNavIcon(navController) },
                colors = elroNexTopAppBarColors(),
            )
        },
    ) { padding ->
        LazyColumn(
            Modifier.fillMaxSize().padding(padding),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            val current = ticket.value
            when {
                error.value != null -> item { Text(error.value.orEmpty(), color = MaterialTheme.colorScheme.error) }
                current == null -> if (!loading.value) item { Text(stringResource(R.string.inventory_ticket_not_found)) }
                else -> {
                    item { with(InventoryTicketCardItem(current)) { invoke() } }
                    item { with(InventoryTicketDetailCard(item, navController)) { invoke() } }
                    item { Text(stringResource(R.string.inventory_ticket_timeline_title), style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.SemiBold) }
                    if (current.events.isEmpty()) item { Text(stringResource(R.string.inventory_ticket_timeline_empty)) }
                    items(current.events.sortedWith(MaintenanceTicketEventDescendingComparator())) { ev ->
                        Column {
                            Text("${ticketEventLabel(ev.type)} — ${ev.at}", style = MaterialTheme.typography.bodySmall)
                            ev.note?.takeIf { it.isNotBlank() }?.let { Text(it, style = MaterialTheme.typography.labelSmall) }
                        }
                    }
                }
            }
        }
    }
}
