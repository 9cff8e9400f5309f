/*
 * Every method branches on centerId. A blank id reads one JSON list from TokenStore, changes it in
 * memory and writes the whole list back; any other id calls that centre's InventoryApi endpoints.
 * checkInItem and deleteItemAndRelatedTickets work only on the device's lists.
 */
package com.elronex.app.data

import com.elronex.app.AppGraph
import com.elronex.app.data.local.setInventoryItemsJson
import com.elronex.app.data.local.setInventoryTicketsJson
import com.elronex.app.data.remote.dto.InventoryItemLocal
import com.elronex.app.data.remote.dto.MaintenanceTicketLocal
import com.google.gson.reflect.TypeToken

/**
 * Inventory items and maintenance tickets: a blank centerId means the device's own store (INVENTORY_ITEMS_JSON,
 * INVENTORY_TICKETS_JSON), otherwise that dive centre's inventory endpoints.
 */
class InventoryRepository(private val graph: AppGraph) {
    private val api get() = graph.inventoryApi()

    /**
     * No stored JSON gives an empty list.
     */
    suspend fun loadItems(centerId: String = ""): List<InventoryItemLocal> =
        if (centerId.isNotBlank()) api.listItems(centerId)
        else graph.tokenStore.getInventoryItemsJson()?.let {
            graph.gson.fromJson<List<InventoryItemLocal>>(it, object : TypeToken<List<InventoryItemLocal>>() {}.type)
        }.orEmpty()

    suspend fun loadTickets(centerId: String = ""): List<MaintenanceTicketLocal> =
        if (centerId.isNotBlank()) api.listTickets(centerId)
        else graph.tokenStore.getInventoryTicketsJson()?.let {
            graph.gson.fromJson<List<MaintenanceTicketLocal>>(it, object : TypeToken<List<MaintenanceTicketLocal>>() {}.type)
        }.orEmpty()

    private suspend fun saveItems(list: List<InventoryItemLocal>) = graph.tokenStore.setInventoryItemsJson(graph.gson.toJson(list))

    private suspend fun saveTickets(list: List<MaintenanceTicketLocal>) = graph.tokenStore.setInventoryTicketsJson(graph.gson.toJson(list))

    /** Adds the item or replaces the one with its id. */
    suspend fun saveItem(item: InventoryItemLocal, centerId: String = "") {
        // A matching id is replaced in place and a new id is appended. With [A, B], saving a
        // changed B gives [A, B'], while saving C gives [A, B, C].
        if (centerId.isNotBlank()) api.putItem(centerId, item.id, item)
        else loadItems().let { all -> saveItems(if (all.any { it.id == item.id }) all.map { if (it.id == item.id) item else it } else all + item) }
    }

    /** Adds the ticket or replaces the one with its id. */
    suspend fun saveTicket(ticket: MaintenanceTicketLocal, centerId: String = "") {
        if (centerId.isNotBlank()) api.putTicket(centerId, ticket.id, ticket)
        else loadTickets().let { all -> saveTickets(if (all.any { it.id == ticket.id }) all.map { if (it.id == ticket.id) ticket else it } else all + ticket) }
    }

    suspend fun checkInItemRemote(centerId: String, itemId: String) {
        api.checkInItem(centerId, itemId)
    }

    /**
     * Local only; an unknown id changes nothing. The check-in is saved through saveItem, so the
     * item keeps its position.
     */
    suspend fun checkInItem(itemId: String) {
        loadItems().firstOrNull { it.id == itemId }?.let { saveItem(it.checkedIn()) }
    }

    suspend fun deleteItemRemote(centerId: String, itemId: String) = api.deleteItem(centerId, itemId)

    /**
     * Items are written before tickets; tickets whose itemId matches are removed with the item.
     */
    suspend fun deleteItemAndRelatedTickets(itemId: String) {
        saveItems(loadItems().filter { it.id != itemId })
        saveTickets(loadTickets().filter { it.itemId != itemId })
    }
}

/** The item back in stock: available, with the checkout fields cleared. */
fun InventoryItemLocal.checkedIn(): InventoryItemLocal =
    copy(status = "available", issuedToName = null, dueAt = null, checkoutNotes = null, checkoutHandedOffBy = null)
