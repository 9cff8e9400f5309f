// Stand-in for the app's server (see StubServer.kt): each user's dive logs and the logbook summary.
package com.elronex.stub

import java.util.WeakHashMap

private val logStores = WeakHashMap<StubServer, MutableList<MutableMap<String, Any?>>>()

/** Every stored dive log, each a JSON-like map with its owner's "userId". */
val StubServer.diveLogs: MutableList<MutableMap<String, Any?>>
    get() = synchronized(logStores) { logStores.getOrPut(this) { mutableListOf() } }

/** Stores a log for the user the way the app's create does; tests seed logs with it. */
fun StubServer.addDiveLog(userId: String, fields: Map<String, Any?>): MutableMap<String, Any?> =
    linkedMapOf<String, Any?>("id" to newId(), "userId" to userId).apply { putAll(fields - "id" - "userId") }.also { diveLogs += it }

fun StubServer.logbookRoutes() {
    route("GET", "api/logbook") {
        val owner = query["userId"]?.takeIf { it.isNotBlank() } ?: me()
        me()
        if (!users.containsKey(owner)) throw StubServer.HttpError(404, "user not found")
        val logs = diveLogs.filter { it["userId"] == owner }
            .sortedWith(compareByDescending<Map<String, Any?>> { it["date"]?.toString() }.thenByDescending { it["time"]?.toString() })
        mapOf(
            "logs" to logs.map { it - "userId" },
            "summary" to mapOf("totalDives" to logs.size, "totalMinutes" to logs.sumOf { (it["durationMin"] as? Number)?.toInt() ?: 0 }),
        )
    }
    route("POST", "api/logbook") {
        if (str("date").isBlank()) throw StubServer.HttpError(400, "date required")
        addDiveLog(me(), body()) - "userId"
    }
}
