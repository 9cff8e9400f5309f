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
 * requests (tab in requestsTab: 0 received, 1 sent) and friends. onPage is the text colour on the
 * page; onOpenChat opens the chat with a friend's id.
 */
internal fun lazyListContent(
    onPage: Color,
    accent: Color,
    model: SocialViewModel,
    requester: FocusRequester,
    ui: State<SocialUiState>,
    controller: NavController,
    requestsTab: MutableIntState,
    onOpenChat: (String) -> Unit,
    scope: LazyListScope,
) {
    val key: (Any?) -> Any = { (it as? UserDto)?.id ?: (it as FriendRequestDto).id }
    scope.item { SocialRouteItemContent(onPage, accent, model, requester) { ui.value } }
    val results = ui.value.searchResults
    // The row classes are called from lambdas: Compose can't call a class as a composable function type.
    scope.items(results.size, ItemKeyLookup(key, results), NullableContentTypeLookup(NullItemContentType, results)) { i ->
        SearchUserItem(results, accent, model, controller, ui)(this, i)
    }
    scope.item { SocialRequestsSection(onPage, requestsTab, ui)(this) }
    val inbox = requestsTab.intValue == 0
    val requests = if (inbox) ui.value.received else ui.value.sent
    scope.items(requests.size, ItemKeyLookup(key, requests), NullableContentTypeLookup(NullItemContentType, requests)) { i ->
        if (inbox) FriendRequestItem(requests, model, ui)(this, i) else SentRequestItem(requests, ui)(this, i)
    }
    scope.item { SocialFriendsSection(ui)(this) }
    val friends = ui.value.friends
    scope.items(friends.size, ItemKeyLookup(key, friends), NullableContentTypeLookup(NullItemContentType, friends)) { i ->
        FriendItem(friends, accent, controller, onOpenChat, ui)(this, i)
    }
}
