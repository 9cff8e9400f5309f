package com.elronex.app

import android.app.Application
import android.content.Context
import android.net.Uri
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.receiveAsFlow

class ElroNexApp : Application() {
    lateinit var graph: AppGraph
        private set

    /** Work that must outlive a screen (push token registration). */
    val applicationWorkScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    // Each request is delivered once, to whichever shell collects it, even if it arrived before the shell.
    private val tabRequests = Channel<Int>(Channel.BUFFERED)
    private val businessChatRequests = Channel<Pair<String, String>>(Channel.BUFFERED)
    private val innerNavRequests = Channel<String>(Channel.BUFFERED)

    /** Diver tab to select: 0 explore, 1 feed, 2 logbook, 3 social, 4 chat, 5 editor, 6 profile. */
    val diverTabEvents: Flow<Int> = tabRequests.receiveAsFlow()

    /** Business chat to open, as (peerType, peerId). */
    val businessChatOpenRequests: Flow<Pair<String, String>> = businessChatRequests.receiveAsFlow()

    /** Inner-navigation route to open in the signed-in shell. */
    val innerNavDeepLinkRequests: Flow<String> = innerNavRequests.receiveAsFlow()

    override fun onCreate() {
        super.onCreate()
        graph = AppGraph(this)
    }

    /**
     * Routes a link such as elronex://tab/feed, elronex://business_chat/dive_center/42 or
     * elronex://trip_detail/7 (web links use their path alone).
     */
    fun handleDeepLink(uri: Uri) {
        val web = uri.scheme == "http" || uri.scheme == "https"
        val segments = (if (web) emptyList() else listOfNotNull(uri.host)) + uri.pathSegments
        if (segments.isEmpty()) return
        when {
            segments[0] == "tab" && segments.size > 1 -> {
                val tab = segments[1].toIntOrNull() ?: DIVER_TABS.indexOf(segments[1])
                if (tab >= 0) tabRequests.trySend(tab)
            }
            segments[0] == "business_chat" && segments.size > 2 ->
                businessChatRequests.trySend(segments[1] to segments[2])
            else -> innerNavRequests.trySend(segments.joinToString("/"))
        }
    }

    private companion object {
        val DIVER_TABS = listOf("explore", "feed", "logbook", "social", "chat", "editor", "profile")
    }
}

fun Context.elroNexApp(): ElroNexApp = applicationContext as ElroNexApp

@JvmName("elroNexAppOf")
fun elroNexApp(context: Context): ElroNexApp = context.elroNexApp()

/** Opens an action URL from a push message or a notification inside the app. */
fun handleAppActionUrl(context: Context, url: String) {
    context.elroNexApp().handleDeepLink(Uri.parse(url.trim()))
}
