/*
 * Compose entry points for chat: the Chat tab and a route that opens a business chat directly.
 * Both read ChatViewModel state collected from its StateFlow. Each screen switches on ui.open.
 * When a conversation is open, it renders ChatThread, which polls for as long as it is shown and
 * passes ChatDetailPanel's callbacks to the view model. Otherwise it shows the list, a loading or
 * error state, or the opening spinner. Opening by friend or business id is asynchronous, so these
 * screens only react to the state the view model publishes.
 */
package com.elronex.app.ui.chat

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.elronex.app.AppGraph
import com.elronex.app.R
import com.elronex.app.data.remote.dto.UserDto
import com.elronex.app.ui.main.DiverTabScreenHeader
import com.elronex.app.ui.theme.iosChromePageBackground

/**
 * The Chat tab: the conversation list, or the open thread in place of it. A friend handed over
 * from Social (initialFriendId) gets the direct chat opened (or created) once.
 */
@Composable
fun ChatRoute(graph: AppGraph, initialFriendId: String?, onPendingConsumed: () -> Unit) {
    // The factory supplies the graph. The view model is scoped to the current ViewModelStoreOwner,
    // so its state outlives recomposition.
    val vm: ChatViewModel = viewModel(factory = ChatViewModel.factory(graph))
    val ui by vm.state.collectAsState()
    // Only passed on to ChatRouteNewChatButton together with showNewChat; nothing else here reads
    // it.
    val chatSubTab = remember { mutableIntStateOf(0) }
    val showNewChat = remember { mutableStateOf(false) }
    // Keyed on the id, so each distinct handed-over friend triggers one openDirect.
    // onPendingConsumed then lets the caller drop the pending id.
    LaunchedEffect(initialFriendId) {
        if (initialFriendId != null) {
            vm.openDirect(initialFriendId)
            onPendingConsumed()
        }
    }
    // An open thread replaces the whole list. The early return also takes the refresh effect below
    // out of composition, so that effect runs again when the list comes back.
    if (ui.open != null) {
        // System Back closes the thread instead of leaving the tab.
        BackHandler(onBack = vm::closeThread)
        ChatThread(vm, ui, onBack = vm::closeThread)
        return
    }
    // Runs each time the list enters composition, including after a thread closes (closeThread
    // refreshes as well).
    LaunchedEffect(Unit) { vm.refreshConversations() }
    Column(Modifier.fillMaxSize().background(iosChromePageBackground())) {
        DiverTabScreenHeader(title = stringResource(R.string.nav_chat)) { ChatRouteNewChatButton(chatSubTab, showNewChat)() }
        val conversations = ui.conversations
        // Order matters: the spinner wins over an error, and an error wins over the empty text.
        // loading starts true in ChatUiState, and only refreshConversations clears it.
        when {
            ui.loading -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
            // error is also set when openDirect fails, and it then takes the list's place.
            ui.error != null -> Text(ui.error.orEmpty(), Modifier.padding(16.dp), color = MaterialTheme.colorScheme.error)
            conversations.isEmpty() -> Text(stringResource(R.string.chat_no_chats_yet), Modifier.padding(16.dp))
            else -> LazyColumn(
                contentPadding = PaddingValues(vertical = 8.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // Keyed by conversation id so rows keep their identity when the list changes. Each
                // row is built by ChatListItemContent from the full list and the index.
                itemsIndexed(conversations, key = { _, c -> c.id }) { index, _ ->
                    ChatListItemContent(conversations, vm::openConversation, ui.apiRoot)(this, index)
                }
            }
        }
    }
    if (showNewChat.value) {
        // The dialog closes first; the chat appears once openDirect has fetched the conversation
        // and set ui.open.
        NewChatDialog(ui.friends, onDismiss = { showNewChat.value = false }) { friend ->
            showNewChat.value = false
            vm.openDirect(friend.id)
        }
    }
}

/** Opens (or creates) the chat with a business, e.g. a dive centre, and shows it; Back leaves the screen. */
@Composable
fun BusinessChatOpenRoute(graph: AppGraph, navController: NavController, peerType: String, peerId: String) {
    val vm: ChatViewModel = viewModel(factory = ChatViewModel.factory(graph))
    val ui by vm.state.collectAsState()
    // Restarts when either key changes. A failure lands in ui.error and replaces the spinner
    // below.
    LaunchedEffect(peerType, peerId) { vm.openBusiness(peerType, peerId) }
    if (ui.open != null) {
        // Back here pops this destination instead of closing the thread. No BackHandler is
        // registered, so system Back also navigates away.
        ChatThread(vm, ui, onBack = { navController.popBackStack() })
        return
    }
    Column(
        Modifier.fillMaxSize().padding(16.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // With no error, the spinner stays until openBusiness sets ui.open.
        if (ui.error != null) {
            Text(ui.error.orEmpty(), color = MaterialTheme.colorScheme.error)
        } else {
            CircularProgressIndicator()
            Text(stringResource(R.string.business_chat_opening))
        }
    }
}

/**
 * The title falls back to "#" plus the account id when the nickname is blank. Every panel action
 * goes straight to a view model method.
 */
@Composable
private fun ChatThread(vm: ChatViewModel, ui: ChatUiState, onBack: () -> Unit) {
    val open = ui.open ?: return
    // Keyed on vm, so polling starts when the thread enters composition and stops when it leaves,
    // whether by closing the thread or navigating away.
    DisposableEffect(vm) {
        vm.startPolling()
        onDispose { vm.stopPolling() }
    }
    ChatDetailPanel(
        title = open.other.nickname.ifBlank { "#${open.other.accountId}" },
        peerAvatarUrl = open.other.avatarUrl,
        peerName = open.other.nickname,
        apiRoot = ui.apiRoot,
        meId = ui.meId,
        meAvatarUrl = ui.meAvatarUrl,
        messages = ui.messages,
        loadingMessages = ui.loadingMessages,
        loadingOlder = ui.loadingOlder,
        hasOlder = ui.hasOlder,
        errorMessage = ui.threadError,
        sending = ui.sending,
        onBack = onBack,
        onSend = vm::send,
        onPickedImageOrVideo = vm::sendMedia,
        onPickedVoiceFile = vm::sendVoice,
        onLoadOlder = vm::loadOlder,
        onRetry = vm::retry,
    )
}

/**
 * A friend picker. Tapping a row hands that friend to onFriendClick through the click handler
 * built by NewChatWithFriendsClick. With no friends, it shows the empty-state text and only the
 * cancel button.
 */
@Composable
private fun NewChatDialog(friends: List<UserDto>, onDismiss: () -> Unit, onFriendClick: (UserDto) -> Unit) {
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { TextButton(onClick = onDismiss) { Text(stringResource(R.string.common_cancel)) } },
        title = {
            Text(stringResource(if (friends.isEmpty()) R.string.chat_new_message_empty_title else R.string.chat_new_message_title))
        },
        text = {
            if (friends.isEmpty()) {
                Text(stringResource(R.string.chat_new_message_empty_body))
            } else {
                LazyColumn {
                    // Keyed by friend id so rows keep their identity when the friend list changes.
                    items(friends, key = { it.id }) { friend ->
                        Text(
                            friend.displayName(),
                            Modifier.fillMaxWidth().clickable(onClick = NewChatWithFriendsClick(onFriendClick, friend)).padding(vertical = 12.dp),
                        )
                    }
                }
            }
        },
    )
}
