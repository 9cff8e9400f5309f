// Stand-in for the app's server (see StubServer.kt): a dive centre's inventory items and their maintenance
// tickets, kept per centre; only a user of that centre (diveCenterId) may read or change them.
package com.elronex.stub

import java.util.WeakHashMap

private class InventoryStore {
    val items = LinkedHashMap<String, MutableMap<String, Any?>>()
    val tickets = LinkedHashMap<String, MutableMap<String, Any?>>()
}

private val inventoryStores = WeakHashMap<StubServer, InventoryStore>()
private val StubServer.inventory: InventoryStore
    get() = synchronized(inventoryStores) { inventoryStores.getOrPut(this) { InventoryStore() } }

/** Inventory items by id; each has "centerId" plus the fields the app sends. */
val StubServer.inventoryItems: MutableMap<String, MutableMap<String, Any?>> get() = inventory.items

/** Maintenance tickets by id; each has "centerId" plus the fields the app sends. */
val StubServer.inventoryTickets: MutableMap<String, MutableMap<String, Any?>> get() = inventory.tickets

private fun StubServer.Call.center(server: StubServer): String {
    val center = params.getValue("centerId")
    if (server.users[me()]?.get("diveCenterId") != center) throw StubServer.HttpError(403, "not your dive centre")
    return center
}

/** The stored record with this id, which must belong to the centre (absent is allowed when [mayBeNew]). */
private fun StubServer.Call.owned(store: Map<String, MutableMap<String, Any?>>, id: String, center: String, mayBeNew: Boolean = false): MutableMap<String, Any?>? {
    val found = store[id]
    if (found == null && !mayBeNew) throw StubServer.HttpError(404, "not found")
    if (found != null && found["centerId"] != center) throw StubServer.HttpError(403, "not your dive centre")
    return found
}

fun StubServer.inventoryRoutes() {
    route("GET", "api/dive-centers/{centerId}/inventory/items") {
        val c = center(this@inventoryRoutes)
        inventoryItems.values.filter { it["centerId"] == c }
    }
    route("PUT", "api/dive-centers/{centerId}/inventory/items/{itemId}") {
        val c = center(this@inventoryRoutes)
        val id = params.getValue("itemId")
        owned(inventoryItems, id, c, mayBeNew = true)
        if (str("name").isBlank()) throw StubServer.HttpError(400, "name required")
        val item = linkedMapOf<String, Any?>().apply { putAll(body()); put("id", id); put("centerId", c) }
        inventoryItems[id] = item
        item
    }
    route("POST", "api/dive-centers/{centerId}/inventory/items/{itemId}/checkin") {
        val item = owned(inventoryItems, params.getValue("itemId"), center(this@inventoryRoutes))!!
        item["status"] = "available"
        listOf("issuedToName", "dueAt", "checkoutNotes", "checkoutHandedOffBy").forEach { item.remove(it) }
        item
    }
    route("DELETE", "api/dive-centers/{centerId}/inventory/items/{itemId}") {
        val id = params.getValue("itemId")
        owned(inventoryItems, id, center(this@inventoryRoutes))
        inventoryItems.remove(id)
        inventoryTickets.values.removeIf { it["itemId"] == id }
        Unit
    }
    route("GET", "api/dive-centers/{centerId}/inventory/tickets") {
        val c = center(this@inventoryRoutes)
        inventoryTickets.values.filter { it["centerId"] == c }
    }
    route("PUT", "api/dive-centers/{centerId}/inventory/tickets/{ticketId}") {
        val c = center(this@inventoryRoutes)
        val id = params.getValue("ticketId")
        owned(inventoryTickets, id, c, mayBeNew = true)
        owned(inventoryItems, str("itemId"), c)
        val ticket = linkedMapOf<String, Any?>().apply { putAll(body()); put("id", id); put("centerId", c) }
        inventoryTickets[id] = ticket
        ticket
    }
}
