// Stand-in for the app's server (see StubServer.kt): profile edits as the server stores them, support tickets
// and the signed-in user's notifications.
package com.elronex.stub

import java.time.Instant
import java.util.WeakHashMap

private class ProfileStore {
    val tickets = mutableListOf<MutableMap<String, Any?>>()
    val notifications = mutableListOf<MutableMap<String, Any?>>()
}

private val profileStores = WeakHashMap<StubServer, ProfileStore>()
private val StubServer.profileStore: ProfileStore get() = synchronized(profileStores) { profileStores.getOrPut(this) { ProfileStore() } }

/** Support tickets as sent: userId, category, subject, body, status, createdAt. */
val StubServer.supportTickets: MutableList<MutableMap<String, Any?>> get() = profileStore.tickets

/** Notifications of every user, each with its "userId"; the app sees only its own. */
val StubServer.notifications: MutableList<MutableMap<String, Any?>> get() = profileStore.notifications

/** Something happened for the user (a booking, a friend request...): a new unread notification. */
fun StubServer.addNotification(userId: String, title: String, fields: Map<String, Any?> = emptyMap()): String {
    val id = newId()
    notifications += linkedMapOf<String, Any?>("id" to id, "userId" to userId, "title" to title, "isRead" to false,
        "createdAt" to Instant.now().toString()).apply { putAll(fields) }
    return id
}

/**
 * PATCH me takes the edit form's fields; the server keeps them where GET me reports them: country as
 * countryCode, and name, username, level, agency and dives range in diverProfile too.
 */
fun applyProfileEdit(user: MutableMap<String, Any?>) {
    @Suppress("UNCHECKED_CAST")
    val dp = LinkedHashMap((user["diverProfile"] as? Map<String, Any?>).orEmpty())
    user.remove("country")?.let { user["countryCode"] = it }
    user.remove("displayName")?.let { dp["displayName"] = it }
    user["username"]?.let { dp["username"] = it }
    user.remove("level")?.let { user["certificationLevel"] = it; dp["certificationLevel"] = it }
    user.remove("certificationAgency")?.let { dp["certifyingAgency"] = it }
    user.remove("totalDivesOption")?.let { dp["totalDivesRange"] = it }
    user["diverProfile"] = dp
}

fun StubServer.profileRoutes() {
    route("POST", "api/support/tickets") {
        val body = str("body").trim()
        if (body.isEmpty()) throw StubServer.HttpError(400, "body required")
        supportTickets += linkedMapOf<String, Any?>("id" to newId(), "userId" to me(), "category" to str("category"),
            "subject" to body()["subject"], "body" to body, "status" to "OPEN", "createdAt" to Instant.now().toString())
        Unit
    }
    route("GET", "api/notifications") {
        val id = me()
        notifications.filter { it["userId"] == id }.sortedByDescending { it["createdAt"] as String }
    }
    route("POST", "api/notifications/read-all") {
        val id = me()
        notifications.filter { it["userId"] == id }.forEach { it["isRead"] = true }
        Unit
    }
    route("DELETE", "api/notifications/{id}") {
        val id = me()
        if (!notifications.removeIf { it["id"] == params["id"] && it["userId"] == id }) throw StubServer.HttpError(404, "notification not found")
        Unit
    }
}
