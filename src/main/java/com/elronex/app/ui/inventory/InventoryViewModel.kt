/*
 * Holds the inventory screen's state and turns user actions into repository writes. Every write
 * goes through change, which resolves the dive-centre id, runs the write, records any failure as
 * the state's error and then calls refresh to reload items and tickets. The UI therefore sees the
 * result of a write only after that reload. The id is blank when the cached user has none, and
 * each repository call receives it to choose where data lives. Dialog drafts are trimmed here
 * before they are saved.
 */
package com.elronex.app.ui.inventory

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.elronex.app.AppGraph
import com.elronex.app.data.AuthRepository
import com.elronex.app.data.InventoryRepository
import com.elronex.app.data.remote.dto.InventoryItemLocal
import com.elronex.app.data.remote.dto.MaintenanceTicketEventLocal
import com.elronex.app.data.remote.dto.MaintenanceTicketLocal
import java.time.Instant
import java.time.LocalDate
import java.util.UUID
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

enum class InventoryTab { DASHBOARD, LIST, MAINTENANCE, REPORTS }

/**
 * loading starts true, so the tabs hold back their empty messages until the first load completes.
 */
data class InventoryUiState(
    val loading: Boolean = true,
    val error: String? = null,
    val items: List<InventoryItemLocal> = emptyList(),
    val tickets: List<MaintenanceTicketLocal> = emptyList(),
)

/** The checkout dialog's fields; dueAt is ISO yyyy-MM-dd. */
data class CheckoutDraft(
    val itemId: String,
    val itemName: String,
    val issuedToName: String,
    val dueAt: String,
    val checkoutNotes: String,
    val checkoutHandedOffBy: String,
)

/** The inspection dialog's fields: the maintenance ticket it opens. */
data class InspectionDraft(
    val itemId: String,
    val itemName: String,
    val title: String,
    val description: String = "",
    val priority: String = "medium",
    val checklist: List<String> = emptyList(),
    val signedBy: String = "",
)

/** The item editor's fields; a null id adds a new item. */
data class ItemDraft(
    val id: String? = null,
    val name: String = "",
    val category: String = "",
    val size: String = "",
    val location: String = "",
    val condition: String = "good",
    val notes: String = "",
)

/** Items and tickets created on one day. */
data class DailyTrendEntry(val date: LocalDate, val count: Int)

/**
 * The inventory screen's items and tickets: the user's dive centre's (server) when the user has one, else the
 * device's own.
 */
class InventoryViewModel(private val graph: AppGraph) : ViewModel() {
    private val repo = InventoryRepository(graph)
    private val _state = MutableStateFlow(InventoryUiState())
    val state: StateFlow<InventoryUiState> = _state.asStateFlow()

    /**
     * Blank when there is no cached user or no dive-centre id; surrounding spaces are removed.
     */
    private suspend fun center(): String = AuthRepository(graph).cachedUser()?.diveCenterId?.trim().orEmpty()

    fun refresh() {
        viewModelScope.launch {
            // Clears error at the start of every load. A failed load keeps the previous items and
            // tickets.
            _state.update { it.copy(loading = true, error = null) }
            // Items load before tickets, both for the same id; if either call throws, neither list
            // is replaced.
            runCatching { center().let { c -> repo.loadItems(c) to repo.loadTickets(c) } }
                .onSuccess { (items, tickets) -> _state.update { it.copy(loading = false, items = items, tickets = tickets) } }
                .onFailure { e -> _state.update { it.copy(loading = false, error = e.message) } }
        }
    }

    /** Runs a change against the current source, then reloads. */
    private fun change(block: suspend (center: String) -> Unit) {
        viewModelScope.launch {
            runCatching { block(center()) }.onFailure { e -> _state.update { it.copy(error = e.message) } }
            // refresh is called whether or not the block failed, and it launches its own coroutine
            // for the reload.
            refresh()
        }
    }

    /**
     * Looks in the last loaded state, not in the repository; returns null when the id is absent.
     */
    private fun item(id: String) = _state.value.items.firstOrNull { it.id == id }

    /**
     * With a centre the check-in uses the remote call; otherwise it uses the local one.
     */
    fun checkin(id: String) = change { c -> if (c.isNotBlank()) repo.checkInItemRemote(c, id) else repo.checkInItem(id) }

    fun checkout(d: CheckoutDraft) = change { c ->
        item(d.itemId)?.let {
            repo.saveItem(
                it.copy(
                    status = "issued",
                    issuedToName = d.issuedToName.trim(),
                    dueAt = d.dueAt.trim(),
                    checkoutNotes = d.checkoutNotes.trim(),
                    checkoutHandedOffBy = d.checkoutHandedOffBy.trim(),
                ),
                c,
            )
        }
    }

    fun saveItem(d: ItemDraft) = change { c ->
        val base = d.id?.let { item(it) } ?: InventoryItemLocal(id = UUID.randomUUID().toString(), createdAt = Instant.now().toString())
        repo.saveItem(
            base.copy(
                name = d.name.trim(),
                category = d.category.trim(),
                size = d.size.trim(),
                location = d.location.trim(),
                condition = d.condition,
                notes = d.notes.trim(),
            ),
            c,
        )
    }

    /** Opens a maintenance ticket for the item; an available item goes to maintenance. */
    fun openInspection(d: InspectionDraft) = change { c ->
        val now = Instant.now().toString()
        repo.saveTicket(
            MaintenanceTicketLocal(
                id = UUID.randomUUID().toString(),
                itemId = d.itemId,
                title = d.title.trim(),
                description = d.description.trim(),
                priority = d.priority,
                createdAt = now,
                checklist = d.checklist,
                signedBy = d.signedBy.trim(),
                events = listOf(MaintenanceTicketEventLocal(now, "opened")),
            ),
            c,
        )
        // Runs after the ticket is saved. Only an available item moves to maintenance, so an
        // issued item keeps its status.
        item(d.itemId)?.takeIf { it.status == "available" }?.let { repo.saveItem(it.copy(status = "maintenance"), c) }
    }

    /** Sets the ticket's status and adds the matching timeline event; completing it frees its item from maintenance. */
    fun updateTicketStatus(ticketId: String, status: String) = change { c ->
        val t = _state.value.tickets.firstOrNull { it.id == ticketId } ?: return@change
        // Any status other than completed logs a started event. Example: moving a ticket from open
        // to in_progress appends started.
        val event = MaintenanceTicketEventLocal(Instant.now().toString(), if (status == "completed") "completed" else "started")
        repo.saveTicket(t.copy(status = status, events = t.events + event), c)
        if (status == "completed") {
            // Only an item still in maintenance goes back to available.
            item(t.itemId)?.takeIf { it.status == "maintenance" }?.let { repo.saveItem(it.copy(status = "available"), c) }
        }
    }

    companion object {
        /**
         * Ignores modelClass and always builds an InventoryViewModel.
         */
        fun factory(graph: AppGraph): ViewModelProvider.Factory = object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T = InventoryViewModel(graph) as T
        }
    }
}
