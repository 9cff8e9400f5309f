// Stand-in for the app's server (see StubServer.kt): accounts, sessions and the signed-in user, password reset
// and change, partner applications.
package com.elronex.stub

import java.time.Instant
import java.time.temporal.ChronoUnit
import java.util.WeakHashMap
import kotlin.random.Random

private class AuthStore {
    val resetCodes = HashMap<String, String>()
    val partnerApplications = mutableListOf<Map<String, Any?>>()
}

private val authStores = WeakHashMap<StubServer, AuthStore>()
private val StubServer.authStore: AuthStore get() = synchronized(authStores) { authStores.getOrPut(this) { AuthStore() } }

/** The password-reset code last issued per e-mail; the stub logs it in place of sending the mail. */
val StubServer.passwordResetCodes: Map<String, String> get() = authStore.resetCodes

/** Partner applications as received. */
val StubServer.partnerApplications: List<Map<String, Any?>> get() = authStore.partnerApplications

private fun StubServer.Call.checkResetCode(server: StubServer): MutableMap<String, Any?> {
    val email = str("email").trim().lowercase()
    if (server.authStore.resetCodes[email] != str("code").trim()) throw StubServer.HttpError(400, "invalid code")
    return server.users.values.first { it["email"] == email }
}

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
        applyProfileEdit(user)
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
    route("POST", "api/auth/password-reset/request") {
        val email = str("email").trim().lowercase()
        if (users.values.none { it["email"] == email }) throw StubServer.HttpError(404, "no account for this e-mail")
        val code = "%06d".format(Random.nextInt(1_000_000))
        authStore.resetCodes[email] = code
        println("[stub] password reset code for $email: $code")
        Unit
    }
    route("POST", "api/auth/password-reset/verify") {
        checkResetCode(this@authRoutes)
        Unit
    }
    route("POST", "api/auth/password-reset/confirm") {
        val user = checkResetCode(this@authRoutes)
        if (str("newPassword").length < 8) throw StubServer.HttpError(400, "password too short")
        user["password"] = str("newPassword")
        authStore.resetCodes.remove(user["email"])
        Unit
    }
    route("POST", "api/me/password") {
        val user = users.getValue(me())
        // A forced change (mustChangePassword) needs no current password.
        if (user["mustChangePassword"] != true && str("currentPassword") != user["password"]) throw StubServer.HttpError(403, "wrong password")
        if (str("newPassword").length < 8) throw StubServer.HttpError(400, "password too short")
        user["password"] = str("newPassword")
        user["mustChangePassword"] = false
        publicUser(me())
    }
    route("POST", "api/partner-applications") {
        val b = body()
        val onlineShop = b["kind"] == "SHOP" && b["shopType"] == "ONLINE"
        if (str("name").isBlank() || !str("contactEmail").contains('@') || b["privacyPolicyAccepted"] != true ||
            (!onlineShop && (b["latitude"] == null || b["longitude"] == null))) {
            throw StubServer.HttpError(400, "incomplete application")
        }
        val id = newId()
        authStore.partnerApplications += b + mapOf("id" to id, "status" to "PENDING", "userId" to userId)
        mapOf("id" to id, "status" to "PENDING", "message" to "Application for ${str("name")} received (${authStore.partnerApplications.size} pending)")
    }
}
