// Stand-in for the app's server (see StubServer.kt): accounts, sessions and the signed-in user.
package com.elronex.stub

import java.time.Instant
import java.time.temporal.ChronoUnit

/** Creates an account the way registration does; tests and the start command seed users with it. */
fun StubServer.addUser(email: String, password: String, fields: Map<String, Any?> = emptyMap()): String {
    if (users.values.any { it["email"] == email }) throw StubServer.HttpError(409, "email already registered")
    val id = newId()
    users[id] = linkedMapOf<String, Any?>("id" to id, "email" to email, "password" to password, "role" to "DIVER_BASIC",
        "createdAt" to Instant.now().toString()).apply { putAll(fields) }
    return id
}

fun StubServer.authRoutes() {
    route("POST", "api/auth/register") {
        val email = str("email").trim().lowercase()
        if (!email.contains('@') || str("password").length < 8) throw StubServer.HttpError(400, "invalid email or password")
        if (body()["personalDataConsent"] != true) throw StubServer.HttpError(400, "consent required")
        session(addUser(email, str("password")))
    }
    route("POST", "api/auth/login") {
        val email = str("email").trim().lowercase()
        val user = users.values.firstOrNull { it["email"] == email && it["password"] == str("password") }
            ?: throw StubServer.HttpError(401, "invalid email or password")
        session(user["id"] as String)
    }
    route("POST", "api/auth/refresh") {
        val userId = refreshTokens.remove(str("refreshToken"))?.takeIf { users.containsKey(it) }
            ?: throw StubServer.HttpError(401, "invalid refresh token")
        session(userId)
    }
    route("GET", "api/me") { publicUser(me()) }
    route("PATCH", "api/me") {
        val user = users.getValue(me())
        body().forEach { (k, v) -> if (k != "password" && k != "id" && k != "role") user[k] = v }
        publicUser(me())
    }
    route("POST", "api/me/pro-welcome") {
        val user = users.getValue(me())
        user["role"] = "DIVER_PRO"
        user["subscriptionTier"] = "PRO"
        user["subscriptionStatus"] = "TRIAL"
        user["subscriptionExpiresAt"] = Instant.now().plus(14, ChronoUnit.DAYS).toString()
        publicUser(me())
    }
    route("DELETE", "api/me") {
        val user = users.getValue(me())
        if (str("confirmation") != "DELETE") throw StubServer.HttpError(400, "confirmation required")
        val current = body()["currentPassword"] as String?
        if (current != null && current != user["password"]) throw StubServer.HttpError(403, "wrong password")
        users.remove(me())
        accessTokens.values.removeAll { it == user["id"] }
        refreshTokens.values.removeAll { it == user["id"] }
        Unit
    }
}
