package com.elronex.app.ui.social

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Chat
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.SegmentedButton
import androidx.compose.material3.SegmentedButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextFieldColors
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.elronex.app.R
import com.elronex.app.data.remote.dto.FriendRequestDto
import com.elronex.app.data.remote.dto.UserDto
import com.elronex.app.ui.theme.IosSegmentedButtonRowShell
import com.elronex.app.ui.theme.iosGroupedCardColor
import com.elronex.app.ui.theme.iosSegmentedButtonColors

@Composable
internal fun SectionTitle(text: String) {
    Text(text, style = MaterialTheme.typography.titleMedium, color = MaterialTheme.colorScheme.onBackground)
}

@Composable
internal fun SegmentedControl(segments: List<String>, selectedIndex: Int, onSelectIndex: (Int) -> Unit) {
    IosSegmentedButtonRowShell(Modifier.fillMaxWidth()) {
        segments.forEachIndexed { i, label ->
            SegmentedButton(
                selected = selectedIndex == i,
                onClick = { onSelectIndex(i) },
                shape = SegmentedButtonDefaults.itemShape(i, segments.size),
                modifier = Modifier.weight(1f).heightIn(min = 44.dp),
                colors = iosSegmentedButtonColors(),
                border = BorderStroke(0.dp, Color.Transparent),
                icon = {},
                label = { Text(label, maxLines = 1) },
            )
        }
    }
}

@Composable
internal fun ChatMessageIcon(tint: Color) =
    Icon(Icons.AutoMirrored.Filled.Chat, contentDescription = stringResource(R.string.social_chat), tint = tint)

@Composable
internal fun AcceptRequestIcon(tint: Color) =
    Icon(Icons.Filled.Check, contentDescription = stringResource(R.string.social_accept), tint = tint)

@Composable
internal fun DeclineRequestIcon(tint: Color) =
    Icon(Icons.Filled.Close, contentDescription = stringResource(R.string.social_decline), tint = tint)

@Composable
internal fun outlinedFieldColorsForIos(accent: Color): TextFieldColors {
    val cardFill = iosGroupedCardColor()
    return OutlinedTextFieldDefaults.colors(
        focusedContainerColor = cardFill,
        unfocusedContainerColor = cardFill,
        cursorColor = accent,
        focusedBorderColor = accent,
        unfocusedBorderColor = MaterialTheme.colorScheme.outline.copy(alpha = 0.35f),
    )
}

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
    scope.items(results.size, SocialItemsKey2(key, results), SocialItemsContentType3(SocialItemsNoContentType5, results),
        SocialItemsContent4(results, accent, model, controller, ui))
    scope.item { SocialRequestsSection(onPage, indexState, ui)(this) }
    val requests = if (indexState.intValue == 0) ui.value.received else ui.value.sent
    scope.items(requests.size, SocialItemsKey6(key, requests), SocialItemsContentType7(SocialItemsNoContentType9, requests),
        if (indexState.intValue == 0) SocialItemsContent8(requests, model, ui) else SentRequestItem(requests, ui))
    scope.item { SocialFriendsSection(ui)(this) }
    val friends = ui.value.friends
    scope.items(friends.size, SocialItemsKey14(key, friends), SocialItemsContentType15(NullItemContentType, friends),
        SocialItemsContent16(friends, accent, controller, { id: String -> onAction(id) }, ui))
}
