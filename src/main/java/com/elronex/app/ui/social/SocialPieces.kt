package com.elronex.app.ui.social

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Chat
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.State
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.navigation.NavController
import com.elronex.app.R
import com.elronex.app.data.remote.dto.FriendRequestDto
import com.elronex.app.data.remote.dto.UserDto

@Composable
internal fun ChatMessageIcon(tint: Color) =
    Icon(Icons.AutoMirrored.Filled.Chat, contentDescription = stringResource(R.string.social_chat), tint = tint)

@Composable
internal fun AcceptRequestIcon(tint: Color) =
    Icon(Icons.Filled.Check, contentDescription = stringResource(R.string.social_accept), tint = tint)

@Composable
internal fun DeclineRequestIcon(tint: Color) =
    Icon(Icons.Filled.Close, contentDescription = stringResource(R.string.social_decline), tint = tint)

/**
 * The list of the item-builder version of the Social screen: add-friend field, search results,
 * requests (tab in indexState: 0 received, 1 sent) and friends. color1/color2 are packed page and
 * accent colours; onAction opens the chat with a friend's id.
 */
@Suppress("UNCHECKED_CAST")
internal fun lazyListContent(
    color1: Long,
    color2: Long,
    model: SocialViewModel,
    requester: FocusRequester,
    state: State<*>,
    controller: NavController,
    indexState: MutableIntState,
    onAction: (Any?) -> Any?,
    scope: LazyListScope,
) {
    val ui = state as State<SocialUiState>
    val onPage = Color(color1.toULong())
    val accent = Color(color2.toULong())
    val key: (Any?) -> Any = { (it as? UserDto)?.id ?: (it as FriendRequestDto).id }
    scope.item { SocialRouteItemContent(onPage, accent, model, requester) { ui.value } }
    val results = ui.value.searchResults
    // The row classes are called from lambdas: Compose can't call a class as a composable function type.
    scope.items(results.size, ItemKeyLookup(key, results), NullableContentTypeLookup(NullItemContentType, results)) { i ->
        SearchUserItem(results, accent, model, controller, ui)(this, i)
    }
    scope.item { SocialRequestsSection(onPage, indexState, ui)(this) }
    val inbox = indexState.intValue == 0
    val requests = if (inbox) ui.value.received else ui.value.sent
    scope.items(requests.size, ItemKeyLookup(key, requests), NullableContentTypeLookup(NullItemContentType, requests)) { i ->
        if (inbox) FriendRequestItem(requests, model, ui)(this, i) else SentRequestItem(requests, ui)(this, i)
    }
    scope.item { SocialFriendsSection(ui)(this) }
    val friends = ui.value.friends
    val openChat: (String) -> Unit = { id -> onAction(id) }
    scope.items(friends.size, ItemKeyLookup(key, friends), NullableContentTypeLookup(NullItemContentType, friends)) { i ->
        FriendItem(friends, accent, controller, openChat, ui)(this, i)
    }
}
