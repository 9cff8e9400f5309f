// Stand-in for the app's server (see StubServer.kt): friends, friend requests, user search and public profiles.
package com.elronex.stub

import java.util.WeakHashMap

private class SocialStore {
    /** Friend requests: id, fromId, toId, status ("pending", "accepted", "declined"). */
    val requests = mutableListOf<MutableMap<String, Any?>>()
    /** Friendships, each the pair's two ids. */
    val friendships = mutableListOf<Set<String>>()
}

private val socialStores = WeakHashMap<StubServer, SocialStore>()
private val StubServer.socialStore: SocialStore get() = synchronized(socialStores) { socialStores.getOrPut(this) { SocialStore() } }

val StubServer.friendRequests: MutableList<MutableMap<String, Any?>> get() = socialStore.requests

fun StubServer.areFriends(a: String, b: String): Boolean = setOf(a, b) in socialStore.friendships

fun StubServer.friendIds(userId: String): List<String> = socialStore.friendships.filter { userId in it }.map { (it - userId).first() }

/** A pending request from one user to another, as POST friend-requests makes it; returns its id. */
fun StubServer.addFriendRequest(fromId: String, toId: String): String {
    if (!users.containsKey(toId)) throw StubServer.HttpError(404, "user not found")
    if (fromId == toId) throw StubServer.HttpError(400, "cannot befriend yourself")
    if (areFriends(fromId, toId)) throw StubServer.HttpError(409, "already friends")
    if (friendRequests.any { it["status"] == "pending" && setOf(it["fromId"], it["toId"]) == setOf(fromId, toId) }) {
        throw StubServer.HttpError(409, "request already pending")
    }
    val id = newId()
    friendRequests += linkedMapOf<String, Any?>("id" to id, "fromId" to fromId, "toId" to toId, "status" to "pending")
    return id
}

/** Makes two users friends, as an accepted request does. */
fun StubServer.befriend(a: String, b: String) {
    socialStore.friendships += setOf(a, b)
}

fun StubServer.socialRoutes() {
    fun request(req: Map<String, Any?>, otherKey: String) = mapOf("id" to req["id"], "user" to publicUser(req[otherKey] as String))
    fun pendingTo(call: StubServer.Call): MutableMap<String, Any?> =
        friendRequests.firstOrNull { it["id"] == call.params["id"] && it["toId"] == call.me() && it["status"] == "pending" }
            ?: throw StubServer.HttpError(404, "no such pending request")

    route("GET", "api/friends") { friendIds(me()).map { publicUser(it) } }
    route("GET", "api/friend-requests/received") {
        friendRequests.filter { it["toId"] == me() && it["status"] == "pending" }.map { request(it, "fromId") }
    }
    route("GET", "api/friend-requests/sent") {
        friendRequests.filter { it["fromId"] == me() && it["status"] == "pending" }.map { request(it, "toId") }
    }
    route("POST", "api/friend-requests") {
        val id = addFriendRequest(me(), str("userId"))
        request(friendRequests.first { it["id"] == id }, "toId")
    }
    route("POST", "api/friend-requests/{id}/accept") {
        val req = pendingTo(this)
        req["status"] = "accepted"
        befriend(req["fromId"] as String, req["toId"] as String)
        Unit
    }
    route("POST", "api/friend-requests/{id}/decline") {
        pendingTo(this)["status"] = "declined"
        Unit
    }
    route("GET", "api/users/search") {
        me()
        val q = query["q"].orEmpty().trim()
        if (q.length < 2) throw StubServer.HttpError(400, "query too short")
        users.values.filter { u ->
            listOf("email", "firstName", "lastName", "username").any { (u[it] as? String)?.contains(q, ignoreCase = true) == true } ||
                ((u["diverProfile"] as? Map<*, *>)?.get("displayName") as? String)?.contains(q, ignoreCase = true) == true
        }.map { publicUser(it["id"] as String) }
    }
    route("GET", "api/users/{id}") {
        me()
        publicUser(params["id"].orEmpty())
    }
}
