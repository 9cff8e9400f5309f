// Stand-in for the app's server (see StubServer.kt): the signed-in shell's push-token registration. Every
// registration is kept as received, (user id, token), so a test can see what the app sent and how often.
package com.elronex.stub

import java.util.WeakHashMap

private val pushStores = WeakHashMap<StubServer, MutableList<Pair<String, String>>>()

/** Push-token registrations as received: (user id, token). */
val StubServer.pushTokenRegistrations: MutableList<Pair<String, String>>
    get() = synchronized(pushStores) { pushStores.getOrPut(this) { mutableListOf() } }

fun StubServer.shellRoutes() {
    route("POST", "api/me/push-token") {
        val token = str("token").ifBlank { throw StubServer.HttpError(400, "token required") }
        pushTokenRegistrations += me() to token
        Unit
    }
}
