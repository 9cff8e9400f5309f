/*
 * Handles Firebase push callbacks: a new token is passed to the registrar on the app's work scope,
 * and an incoming message's data is searched for an action link, which the app then opens.
 */
package com.elronex.app.push

import com.elronex.app.elroNexApp
import com.elronex.app.handleAppActionUrl
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import kotlinx.coroutines.launch

class ElroNexFirebaseMessagingService : FirebaseMessagingService() {
    override fun onNewToken(token: String) {
        super.onNewToken(token)
        val app = elroNexApp(applicationContext)
        // Registration is launched in the app-wide scope rather than running inside this callback.
        app.applicationWorkScope.launch {
            PushTokenRegistrar.registerKnownToken(app.graph, token)
        }
    }

    override fun onMessageReceived(message: RemoteMessage) {
        super.onMessageReceived(message)
        // Keys are checked in the order listed and the first non-blank value wins, so a blank
        // actionURL falls through to actionUrl.
        val url =
            listOf(
                message.data["actionURL"],
                message.data["actionUrl"],
                message.data["url"],
                message.data["deeplink"],
                message.data["deepLink"],
            ).firstOrNull { !it.isNullOrBlank() }?.trim()
        if (!url.isNullOrBlank()) {
            handleAppActionUrl(applicationContext, url)
        }
    }
}
