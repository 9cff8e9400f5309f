// Stand-in for the app's server (see StubServer.kt): direct and business conversations and their messages.
package com.elronex.stub

import java.time.Instant
import java.util.WeakHashMap
import java.util.concurrent.CopyOnWriteArrayList

private class ChatStore {
    /** Conversations: id, kind ("direct" with memberIds, or "business" with userId, peerType, peerId). */
    val chats = CopyOnWriteArrayList<MutableMap<String, Any?>>()
    /** Messages in the order they arrived: id, chatId, senderId, content, messageType, attachments, createdAt. */
    val messages = CopyOnWriteArrayList<MutableMap<String, Any?>>()
}

private val chatStores = WeakHashMap<StubServer, ChatStore>()
private val StubServer.chatStore: ChatStore get() = synchronized(chatStores) { chatStores.getOrPut(this) { ChatStore() } }

val StubServer.chatMessages: List<MutableMap<String, Any?>> get() = chatStore.messages

private fun StubServer.displayName(userId: String): String {
    val u = users[userId] ?: return ""
    ((u["diverProfile"] as? Map<*, *>)?.get("displayName") as? String)?.takeIf { it.isNotBlank() }?.let { return it }
    return listOfNotNull(u["firstName"], u["lastName"]).joinToString(" ").trim()
        .ifBlank { (u["username"] as? String)?.takeIf { it.isNotBlank() } ?: u["email"] as String? ?: "" }
}

private fun StubServer.isMember(chat: Map<String, Any?>, userId: String) =
    if (chat["kind"] == "direct") userId in (chat["memberIds"] as List<*>) else chat["userId"] == userId

/** The direct chat of two users, created on first use. */
fun StubServer.directChat(a: String, b: String): MutableMap<String, Any?> =
    chatStore.chats.firstOrNull { it["kind"] == "direct" && (it["memberIds"] as List<*>).toSet() == setOf(a, b) }
        ?: linkedMapOf<String, Any?>("id" to newId(), "kind" to "direct", "memberIds" to listOf(a, b)).also { chatStore.chats += it }

/** Stores a message as POST chats/{id}/messages does and returns it as the app sees it. */
fun StubServer.addChatMessage(chatId: String, senderId: String, body: Map<String, Any?>): Map<String, Any?> {
    val type = body["messageType"] as String? ?: "text"
    val content = (body["content"] as String?)?.trim()
    val attachments = (body["attachments"] as List<*>?).orEmpty()
    when (type) {
        "text" -> if (content.isNullOrEmpty()) throw StubServer.HttpError(400, "content required")
        "photo", "video", "voice" -> if (attachments.none { (it as? Map<*, *>)?.get("url") is String }) throw StubServer.HttpError(400, "attachment required")
        else -> throw StubServer.HttpError(400, "unknown messageType")
    }
    val m = linkedMapOf<String, Any?>("id" to newId(), "chatId" to chatId, "senderId" to senderId, "content" to content,
        "messageType" to type, "attachments" to attachments, "createdAt" to Instant.now().toString())
    chatStore.messages += m
    return messageView(m)
}

private fun StubServer.messageView(m: Map<String, Any?>): Map<String, Any?> {
    val sender = m["senderId"] as String
    return (m - "chatId") + mapOf("senderName" to displayName(sender), "senderAvatarUrl" to users[sender]?.get("avatarUrl"))
}

fun StubServer.chatRoutes() {
    fun view(chat: Map<String, Any?>, me: String): Map<String, Any?> {
        val other = if (chat["kind"] == "direct") {
            val id = (chat["memberIds"] as List<*>).first { it != me } as String
            mapOf("accountId" to id, "nickname" to displayName(id), "avatarUrl" to users[id]?.get("avatarUrl"))
        } else {
            val center = if (chat["peerType"] == "dive_center") diveCenters[chat["peerId"]] else null
            mapOf("accountId" to chat["peerId"], "nickname" to (center?.get("name") ?: ""), "avatarUrl" to center?.get("thumbnailUrl"))
        }
        return mapOf("id" to chat["id"], "other" to other)
    }
    fun StubServer.Call.memberChat(): Map<String, Any?> {
        val chat = chatStore.chats.firstOrNull { it["id"] == params["id"] } ?: throw StubServer.HttpError(404, "chat not found")
        if (!isMember(chat, me())) throw StubServer.HttpError(403, "not a member")
        return chat
    }

    route("GET", "api/chats") {
        val me = me()
        chatStore.chats.filter { isMember(it, me) }
            .sortedByDescending { c -> chatStore.messages.indexOfLast { it["chatId"] == c["id"] } }
            .map { view(it, me) }
    }
    route("POST", "api/chats/direct") {
        val other = str("userId")
        if (!users.containsKey(other) || other == me()) throw StubServer.HttpError(404, "user not found")
        view(directChat(me(), other), me())
    }
    route("POST", "api/chats/business") {
        val peerType = str("peerType")
        val peerId = str("peerId")
        if (peerType.isBlank() || peerId.isBlank()) throw StubServer.HttpError(400, "peerType and peerId required")
        if (peerType == "dive_center" && !diveCenters.containsKey(peerId)) throw StubServer.HttpError(404, "dive centre not found")
        val chat = chatStore.chats.firstOrNull { it["kind"] == "business" && it["userId"] == me() && it["peerType"] == peerType && it["peerId"] == peerId }
            ?: linkedMapOf<String, Any?>("id" to newId(), "kind" to "business", "userId" to me(), "peerType" to peerType, "peerId" to peerId)
                .also { chatStore.chats += it }
        view(chat, me())
    }
    route("GET", "api/chats/{id}/messages") {
        val chat = memberChat()
        val all = chatStore.messages.filter { it["chatId"] == chat["id"] }
        val limit = query["limit"]?.toIntOrNull() ?: 30
        val after = query["after"]?.let { id -> all.indexOfFirst { it["id"] == id } }
        val before = query["before"]?.let { id -> all.indexOfFirst { it["id"] == id } }
        val page = when {
            after != null -> all.drop(after + 1)
            before != null -> all.take(maxOf(before, 0)).takeLast(limit)
            else -> all.takeLast(limit)
        }
        val hasMore = after == null && page.isNotEmpty() && all.indexOf(page.first()) > 0
        mapOf("items" to page.map { messageView(it) }, "hasMore" to hasMore)
    }
    route("POST", "api/chats/{id}/messages") {
        val chat = memberChat()
        addChatMessage(chat["id"] as String, me(), body())
    }
}
