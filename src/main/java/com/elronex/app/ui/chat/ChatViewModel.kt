/*
 * Chat state for the screens, held in a single ChatUiState flow and fed from the chat API,
 * SocialRepository and FeedRepository. Listing, opening, paging back, polling and sending each run
 * in viewModelScope and write through _state.update. Fetched message pages are dropped when
 * another thread has been opened in the meantime. Outgoing messages are appended as local copies
 * whose files wait in pendingFiles until deliver uploads them and swaps in the server's message;
 * retry reuses the same copy. Ids starting with LOCAL are never used as paging or polling cursors.
 */
package com.elronex.app.ui.chat

import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.elronex.app.AppGraph
import com.elronex.app.data.FeedRepository
import com.elronex.app.data.SocialRepository
import com.elronex.app.data.remote.dto.ChatAttachmentDto
import com.elronex.app.data.remote.dto.ChatConversationDto
import com.elronex.app.data.remote.dto.ChatMessageDto
import com.elronex.app.data.remote.dto.UserDto
import java.time.Instant
import java.util.UUID
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * One immutable snapshot serves both the list and the thread; every change is a copy made inside
 * _state.update.
 */
data class ChatUiState(
    val loading: Boolean = true,
    val error: String? = null,
    val apiRoot: String = "",
    val meId: String = "",
    val meAvatarUrl: String? = null,
    val conversations: List<ChatConversationDto> = emptyList(),
    val friends: List<UserDto> = emptyList(),
    /** The open thread, or null while the list shows. */
    val open: ChatConversationDto? = null,
    val messages: List<ChatMessageDto> = emptyList(),
    val loadingMessages: Boolean = false,
    val loadingOlder: Boolean = false,
    val hasOlder: Boolean = false,
    val threadError: String? = null,
    val sending: Boolean = false,
)

/**
 * Conversations and the open thread. Sends are shown at once as local copies (ids "local-…") that
 * the server's message replaces, or that are marked failed for a retry. The open thread polls for
 * new messages while it is shown (startPolling/stopPolling); there is no push channel for chat.
 */
class ChatViewModel(private val graph: AppGraph) : ViewModel() {
    private val api = graph.chatApi()
    private val _state = MutableStateFlow(ChatUiState())
    val state: StateFlow<ChatUiState> = _state.asStateFlow()

    /** Picked or recorded files of local copies not yet delivered, by local id. */
    private val pendingFiles = HashMap<String, Uri>()
    /**
     * The running poll loop; null or cancelled while no thread is being watched.
     */
    private var polling: Job? = null

    /**
     * Fills the identity fields asynchronously. Until this finishes, meId is empty, so a local
     * copy made before then carries an empty senderId.
     */
    init {
        viewModelScope.launch {
            val me = graph.authRepository.cachedUser()
            _state.update { it.copy(apiRoot = graph.tokenStore.getRootBaseUrl(), meId = me?.id.orEmpty(), meAvatarUrl = me?.avatarUrl) }
        }
    }

    /**
     * Turns any failure into the user-facing text stored in error or threadError.
     */
    private fun message(e: Throwable) = graph.authRepository.parseErrorMessage(e)

    /**
     * Loads conversations and then friends. If either call fails, the previous lists stay and
     * error is set; loading is cleared in both cases.
     */
    fun refreshConversations() {
        viewModelScope.launch {
            try {
                val conversations = api.conversations()
                val friends = SocialRepository(graph).friends()
                _state.update { it.copy(loading = false, error = null, conversations = conversations, friends = friends) }
            } catch (e: Exception) {
                _state.update { it.copy(loading = false, error = message(e)) }
            }
        }
    }

    fun openDirect(friendId: String) = openWith { api.openDirect(mapOf("userId" to friendId)) }

    fun openBusiness(peerType: String, peerId: String) =
        openWith { api.openBusiness(mapOf("peerType" to peerType, "peerId" to peerId)) }

    /**
     * Shared by openDirect and openBusiness. The call's conversation then opens like a tapped list
     * item. A failure goes to the list-level error, not threadError, because no thread is open
     * yet.
     */
    private fun openWith(call: suspend () -> ChatConversationDto) {
        viewModelScope.launch {
            try {
                openConversation(call())
            } catch (e: Exception) {
                _state.update { it.copy(error = message(e)) }
            }
        }
    }

    /**
     * Switches to the thread at once with an empty message list and loadingMessages set, then
     * fetches the latest page. hasOlder comes from the page's hasMore.
     */
    fun openConversation(conversation: ChatConversationDto) {
        _state.update {
            it.copy(open = conversation, messages = emptyList(), hasOlder = false, threadError = null, loadingMessages = true)
        }
        viewModelScope.launch {
            try {
                val page = api.messages(conversation.id)
                // A page for a thread that is no longer open is ignored.
                _state.update { if (it.open?.id != conversation.id) it else it.copy(messages = page.items, hasOlder = page.hasMore) }
            } catch (e: Exception) {
                _state.update { it.copy(threadError = message(e)) }
            }
            // Cleared whether the fetch succeeded or failed. Polling skips its ticks until this
            // flag is cleared.
            _state.update { it.copy(loadingMessages = false) }
        }
    }

    fun closeThread() {
        // Clearing messages keeps the next thread from briefly showing this one's messages. The
        // list reloads to pick up activity from while the thread was open.
        _state.update { it.copy(open = null, messages = emptyList()) }
        refreshConversations()
    }

    fun loadOlder() {
        val s = _state.value
        val conversation = s.open ?: return
        // Messages are kept oldest first, so the first server message is the paging cursor; local
        // copies have no server id. With no server message, there is nothing to page from.
        val oldest = s.messages.firstOrNull { !it.id.startsWith(LOCAL) } ?: return
        // Ignores the call while an earlier page is still loading.
        if (s.loadingOlder) return
        viewModelScope.launch {
            _state.update { it.copy(loadingOlder = true) }
            try {
                val page = api.messages(conversation.id, before = oldest.id)
                // Older items are prepended, minus any ids already shown. For example, 20 fetched
                // with 2 duplicates adds 18.
                _state.update { st ->
                    if (st.open?.id != conversation.id) st
                    else st.copy(messages = page.items.filter { n -> st.messages.none { it.id == n.id } } + st.messages, hasOlder = page.hasMore)
                }
            } catch (e: Exception) {
                _state.update { it.copy(threadError = message(e)) }
            }
            _state.update { it.copy(loadingOlder = false) }
        }
    }

    /** Fetches new messages of the open thread every few seconds, from the thread's showing until stopPolling. */
    fun startPolling() {
        // A second start while the loop runs keeps the existing loop, so only one poller exists.
        if (polling?.isActive == true) return
        polling = viewModelScope.launch {
            while (true) {
                // Waits POLL_MS (3 s) before each fetch, including the first.
                delay(POLL_MS)
                val s = _state.value
                // With no open thread, or while the first page is still loading, the loop only
                // waits for the next tick.
                val conversation = s.open ?: continue
                if (s.loadingMessages) continue
                // The newest server message is the after cursor; in a thread with none, the fetch
                // runs with a null cursor.
                val newest = s.messages.lastOrNull { !it.id.startsWith(LOCAL) }
                // A failed poll is skipped silently and tried again on the next tick; threadError
                // stays untouched.
                val page = runCatching { api.messages(conversation.id, after = newest?.id) }.getOrNull() ?: continue
                // New items go at the end, skipping ids already shown, such as a sent message that
                // deliver has already swapped in.
                _state.update { st ->
                    if (st.open?.id != conversation.id) st
                    else st.copy(messages = st.messages + page.items.filter { n -> st.messages.none { it.id == n.id } })
                }
            }
        }
    }

    /**
     * Cancelling ends the loop at its next delay.
     */
    fun stopPolling() {
        polling?.cancel()
        polling = null
    }

    /**
     * The text is trimmed and sent with no attachment.
     */
    fun send(text: String) = post("text", text.trim(), null)

    fun sendMedia(uri: Uri) {
        // Videos are told apart by the content resolver's MIME type; an unknown type counts as a
        // photo.
        val video = graph.application.contentResolver.getType(uri)?.startsWith("video") == true
        post(if (video) "video" else "photo", null, uri)
    }

    fun sendVoice(uri: Uri) = post("voice", null, uri)

    /**
     * Does nothing when no thread is open. Otherwise it shows the message at once as a copy with a
     * random LOCAL id, using the picked Uri as its attachment URL, and then sends it.
     */
    private fun post(type: String, content: String?, file: Uri?) {
        val conversation = _state.value.open ?: return
        val local = ChatMessageDto(
            id = LOCAL + UUID.randomUUID(),
            senderId = _state.value.meId,
            content = content,
            messageType = type,
            attachments = file?.let { listOf(ChatAttachmentDto(it.toString(), type)) },
            createdAt = Instant.now().toString(),
            localSending = true,
        )
        // Kept under the local id so a retry can upload the same file again.
        if (file != null) pendingFiles[local.id] = file
        _state.update { it.copy(messages = it.messages + local) }
        deliver(conversation.id, local)
    }

    /**
     * The copy is passed to deliver as it stood, and its file is still in pendingFiles, because
     * only a successful send removes it.
     */
    fun retry(localId: String) {
        val conversation = _state.value.open ?: return
        val local = _state.value.messages.firstOrNull { it.id == localId } ?: return
        replaceLocal(localId) { it.copy(localSending = true, localFailed = false) }
        deliver(conversation.id, local)
    }

    /** Uploads the local copy's file, if any, then sends; the server's message takes the copy's place. */
    private fun deliver(chatId: String, local: ChatMessageDto) {
        viewModelScope.launch {
            // sending is one flag for all deliveries; whichever delivery finishes first clears it.
            _state.update { it.copy(sending = true) }
            try {
                // The file is uploaded through FeedRepository first, and the returned URL is sent.
                // Text messages have no pending file and send null attachments.
                val attachments = pendingFiles[local.id]?.let { uri ->
                    listOf(mapOf("url" to FeedRepository(graph).uploadMedia(graph.application, uri), "type" to local.messageType))
                }
                val sent = api.send(chatId, mapOf("content" to local.content, "messageType" to local.messageType, "attachments" to attachments))
                // Only success forgets the file; after a failure it stays for retry.
                pendingFiles.remove(local.id)
                // The local copy is replaced by the server's message, or simply removed when
                // polling has already added that message, so the message never shows twice.
                _state.update { st ->
                    st.copy(messages = st.messages.mapNotNull { m ->
                        if (m.id != local.id) m else sent.takeIf { st.messages.none { it.id == sent.id } }
                    })
                }
            } catch (e: Exception) {
                // Marks the copy as failed so the panel can offer a retry with its local id.
                replaceLocal(local.id) { it.copy(localSending = false, localFailed = true) }
            }
            _state.update { it.copy(sending = false) }
        }
    }

    private fun replaceLocal(id: String, change: (ChatMessageDto) -> ChatMessageDto) =
        _state.update { st -> st.copy(messages = st.messages.map { if (it.id == id) change(it) else it }) }

    companion object {
        /**
         * Prefix that marks local copies; paging and polling cursors skip such ids.
         */
        private const val LOCAL = "local-"
        private const val POLL_MS = 3_000L

        /**
         * Builds a ChatViewModel whatever class is requested, hence the unchecked cast.
         */
        fun factory(graph: AppGraph): ViewModelProvider.Factory =
            object : ViewModelProvider.Factory {
                @Suppress("UNCHECKED_CAST")
                override fun <T : ViewModel> create(modelClass: Class<T>): T = ChatViewModel(graph) as T
            }
    }
}
