package com.elronex.app.push

import com.elronex.app.AppGraph
import com.elronex.app.data.local.setLastRegisteredFcmToken
import com.google.firebase.messaging.FirebaseMessaging
import kotlinx.coroutines.tasks.await

/** Sends the device's FCM token to the server once per token and session (logout clears the record). */
object PushTokenRegistrar {
    /** Asks FCM for the current token; without Firebase (no token to be had) nothing is sent. */
    suspend fun syncCurrentTokenIfNeeded(graph: AppGraph) {
        val token = runCatching { FirebaseMessaging.getInstance().token.await() }.getOrNull() ?: return
        registerKnownToken(graph, token)
    }

    suspend fun registerKnownToken(graph: AppGraph, token: String) {
        val store = graph.tokenStore
        if (token.isBlank() || store.getAccessToken().isNullOrBlank()) return
        if (store.getLastRegisteredFcmToken() == token) return
        runCatching { graph.pushApi().registerToken(mapOf("token" to token, "platform" to "android")) }
            .onSuccess { store.setLastRegisteredFcmToken(token) }
    }
}
