/*
 * Shows the social tab: a header, then a scrolling list of add-friend search, friend requests and
 * friends, all driven by one view model's state. SocialRoute picks one of three layouts from that
 * state: a spinner while loading, an error text, or the header with the lazy list. The list items
 * come from SocialLazyListLambda, which gets the view model, the shared state, the tab index and a
 * focus requester. The card composables below draw single rows, and each row uses UserAvatar to
 * show either a remote image or an initial.
 */
package com.elronex.app.ui.social

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.IconButton
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import coil.compose.AsyncImage
import com.elronex.app.AppGraph
import com.elronex.app.R
import com.elronex.app.data.remote.dto.FriendRequestDto
import com.elronex.app.data.remote.dto.UserDto
import com.elronex.app.ui.main.DiverTabScreenHeader
import com.elronex.app.ui.theme.IosDesign
import com.elronex.app.ui.theme.iosAccentLinkColor
import com.elronex.app.ui.theme.iosChromePageBackground
import com.elronex.app.ui.theme.iosGroupedCardColor
import com.elronex.app.util.absoluteMediaUrl
import kotlinx.coroutines.delay

/**
 * Entry composable for the social tab; onOpenChat receives a String from the list builder, and
 * what it identifies is set there.
 */
@Composable
fun SocialRoute(
    graph: AppGraph,
    innerNav: NavController,
    onOpenChat: (String) -> Unit,
) {
    // The factory builds the view model from the app graph, and viewModel() keeps the same
    // instance across recompositions for this owner.
    val vm: SocialViewModel = viewModel(factory = SocialViewModel.factory(graph))
    // The State object is kept as well as its value, so the list builder receives uiState itself
    // and can read the latest state on its own.
    val uiState = vm.state.collectAsState()
    val ui by uiState
    // Selected tab index, starting at 0; it is kept across recompositions and handed to the list
    // builder, which reads and changes it.
    val tab = remember { mutableIntStateOf(0) }
    // The header action only sets a flag; the effect below focuses the add-friend field after a short delay.
    val addFriendFocusRequester = remember { FocusRequester() }
    val focusAddFriendFromHeader = remember { mutableStateOf(false) }
    val iosPageBg = iosChromePageBackground()
    val labelPrimary = MaterialTheme.colorScheme.onBackground
    val accent = iosAccentLinkColor()

    // Loading wins over error: while loading, the error branch and the main content are skipped
    // because of the early return.
    if (ui.loading) {
        Column(
            Modifier
                .fillMaxSize()
                .background(iosPageBg),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            CircularProgressIndicator(color = accent)
        }
        return
    }
    // Because of the early returns, the focus effect and the list below exist only in the content
    // state, so the header action cannot fire during loading or error.
    if (ui.error != null) {
        Column(
            Modifier
                .fillMaxSize()
                .background(iosPageBg)
                .padding(16.dp),
        ) {
            // ui comes from a delegated property, so the null check above gives no smart cast; the
            // elvis keeps the text non-null and falls back to the generic string.
            Text(ui.error ?: stringResource(R.string.social_error_generic), color = labelPrimary)
        }
        return
    }

    Column(
        Modifier
            .fillMaxSize()
            .background(iosPageBg),
    ) {
        // Keyed on the flag, the effect restarts each time it flips; the false run exits at once,
        // so only the flip to true asks for focus.
        LaunchedEffect(focusAddFriendFromHeader.value) {
            if (!focusAddFriendFromHeader.value) return@LaunchedEffect
            // Waits 48 ms before asking for focus, so the header tap finishes before focus moves
            // to the add-friend field.
            delay(48)
            // requestFocus throws when the requester is not yet attached to a field; runCatching
            // swallows that, so the flag below still resets.
            runCatching { addFriendFocusRequester.requestFocus() }
            // Resetting the flag makes the next header tap a false-to-true change again, which
            // restarts this effect; without it, later taps would do nothing.
            focusAddFriendFromHeader.value = false
        }
        DiverTabScreenHeader(
            title = stringResource(R.string.nav_social),
            actions = {
                IconButton(onClick = { focusAddFriendFromHeader.value = true }) {
                    // SocialRouteAddFriendIcon returns a composable lambda, which the trailing ()
                    // invokes here with the accent tint.
                    SocialRouteAddFriendIcon(accent)()
                }
            },
        )
        // weight(1f) gives the list all the height left below the header inside the Column, so it
        // scrolls instead of pushing past the screen.
        LazyColumn(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth(),
            contentPadding = PaddingValues(
                start = IosDesign.screenPadding,
                top = IosDesign.sectionSpacing,
                end = IosDesign.screenPadding,
                bottom = 24.dp,
            ),
            verticalArrangement = Arrangement.spacedBy(IosDesign.sectionSpacing),
        ) {
            // The item-builder list: the add-friend field with its search status and errors, the results,
            // the requests with their empty hints and the friends.
            SocialLazyListLambda(
                labelPrimary, accent, vm, addFriendFocusRequester, uiState, innerNav, tab,
                onOpenChat,
            )(this)
        }
    }
}

/** A card in the iOS grouped style. */
@Composable
internal fun IosGroupedSurface(
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit,
) {
    // Both elevations are zero, so the card is a flat rounded shape in the grouped card colour,
    // with no tonal tint or shadow.
    Surface(
        modifier = modifier,
        shape = IosDesign.cardCorner,
        color = iosGroupedCardColor(),
        tonalElevation = 0.dp,
        shadowElevation = 0.dp,
        content = content,
    )
}

/**
 * Search result row: tapping the avatar and name opens the profile, and the trailing button sends
 * the add action.
 */
@Composable
internal fun SearchUserCard(
    user: UserDto,
    imageApiRoot: String,
    addButtonColor: Color,
    onAdd: () -> Unit,
    onOpenProfile: () -> Unit,
) {
    IosGroupedSurface(Modifier.fillMaxWidth()) {
        Row(
            Modifier
                .fillMaxWidth()
                .padding(IosDesign.screenPadding),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween,
        ) {
            // weight(1f) lets the clickable area take all width not used by the button, so the
            // button stays at the end and long names shrink instead.
            Row(
                Modifier
                    .weight(1f)
                    .clickable(onClick = onOpenProfile),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                UserAvatar(
                    name = user.displayName(),
                    avatarUrl = user.avatarUrl,
                    apiRoot = imageApiRoot,
                    size = IosDesign.avatarSizeSmall,
                )
                Spacer(Modifier.size(8.dp))
                Column(Modifier.weight(1f)) {
                    Text(user.displayName(), fontWeight = FontWeight.SemiBold, color = IosDesign.Explore.labelPrimary)
                }
            }
            // A minimum height of 44 dp keeps the button a comfortable touch target; the icon
            // takes its tint from LocalContentColor, which is set by contentColor.
            OutlinedButton(
                onClick = onAdd,
                Modifier.defaultMinSize(minHeight = 44.dp),
                shape = IosDesign.cardCorner,
                colors = ButtonDefaults.outlinedButtonColors(
                    contentColor = addButtonColor,
                ),
            ) { SocialRouteAddFriendIcon(LocalContentColor.current)() }
        }
    }
}

/**
 * Row for a request the user has sent; it has no click handlers, only the avatar, name and a
 * status chip.
 */
@Composable
internal fun SentRequestCard(
    req: FriendRequestDto,
    imageApiRoot: String,
) {
    IosGroupedSurface(Modifier.fillMaxWidth()) {
        Row(
            Modifier
                .fillMaxWidth()
                .padding(IosDesign.screenPadding),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween,
        ) {
            UserAvatar(
                name = req.user.displayName(),
                avatarUrl = req.user.avatarUrl,
                apiRoot = imageApiRoot,
                size = IosDesign.avatarSizeSmall,
            )
            Spacer(Modifier.size(8.dp))
            Column(Modifier.weight(1f)) {
                Text(req.user.displayName(), fontWeight = FontWeight.SemiBold, color = IosDesign.Explore.labelPrimary)
            }
            // The chip is clipped to the small chip corner before the background is drawn, so the
            // fill follows the rounded shape and the padding stays inside it.
            Text(
                stringResource(R.string.social_pending),
                modifier = Modifier
                    .clip(IosDesign.smallChipCorner)
                    .background(Color(0xFFFFE9D1))
                    .padding(horizontal = 8.dp, vertical = 4.dp),
                color = Color(0xFFB25E00),
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }
}

/**
 * Friend row with a large avatar; the left part opens the profile and the button opens the chat.
 */
@Composable
internal fun FriendCard(
    friend: UserDto,
    imageApiRoot: String,
    outlineButtonContentColor: Color,
    onOpenProfile: () -> Unit,
    onOpenChat: () -> Unit,
) {
    IosGroupedSurface(Modifier.fillMaxWidth()) {
        Row(
            Modifier
                .fillMaxWidth()
                .padding(IosDesign.screenPadding),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween,
        ) {
            Row(
                Modifier
                    .weight(1f)
                    .clickable(onClick = onOpenProfile),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                UserAvatar(
                    name = friend.displayName(),
                    avatarUrl = friend.avatarUrl,
                    apiRoot = imageApiRoot,
                    size = IosDesign.avatarSizeLarge,
                )
                Spacer(Modifier.size(8.dp))
                Column(Modifier.weight(1f)) {
                    Text(friend.displayName(), fontWeight = FontWeight.SemiBold, color = IosDesign.Explore.labelPrimary)
                }
            }
            OutlinedButton(
                onClick = onOpenChat,
                Modifier.defaultMinSize(minHeight = 44.dp),
                shape = IosDesign.cardCorner,
                colors = ButtonDefaults.outlinedButtonColors(
                    contentColor = outlineButtonContentColor,
                ),
            ) { ChatMessageIcon(tint = LocalContentColor.current) }
        }
    }
}

/**
 * Incoming request row; only the accept and decline buttons react to taps, not the avatar or name.
 */
@Composable
internal fun RequestCard(
    req: FriendRequestDto,
    imageApiRoot: String,
    onAccept: () -> Unit,
    onDecline: () -> Unit,
) {
    IosGroupedSurface(Modifier.fillMaxWidth()) {
        Row(
            Modifier
                .fillMaxWidth()
                .padding(IosDesign.screenPadding),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween,
        ) {
            UserAvatar(
                name = req.user.displayName(),
                avatarUrl = req.user.avatarUrl,
                apiRoot = imageApiRoot,
                size = IosDesign.avatarSizeLarge,
            )
            Spacer(Modifier.size(8.dp))
            Column(Modifier.weight(1f)) {
                Text(req.user.displayName(), fontWeight = FontWeight.SemiBold, color = IosDesign.Explore.labelPrimary)
            }
            // Both buttons share this accent tint, so accept and decline differ only by their
            // icons.
            val requestsTint = iosAccentLinkColor()
            Row(
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.Top,
            ) {
                OutlinedButton(
                    onClick = onAccept,
                    colors = ButtonDefaults.outlinedButtonColors(
                        contentColor = requestsTint,
                    ),
                ) { AcceptRequestIcon(tint = LocalContentColor.current) }
                OutlinedButton(
                    onClick = onDecline,
                    colors = ButtonDefaults.outlinedButtonColors(
                        contentColor = requestsTint,
                    ),
                ) { DeclineRequestIcon(tint = LocalContentColor.current) }
            }
        }
    }
}

/**
 * Draws a circular avatar: a remote image when the URL resolves to http(s), otherwise the first
 * letter of the name.
 */
@Composable
private fun UserAvatar(
    name: String,
    avatarUrl: String?,
    apiRoot: String,
    size: Dp,
) {
    // Trimming means a whitespace-only URL counts as empty, and null becomes an empty path.
    val path = avatarUrl?.trim().orEmpty()
    val model =
        if (path.isEmpty()) "" else absoluteMediaUrl(apiRoot, path)

    // The case-insensitive "http" prefix also covers "https"; any other form of model, including
    // the empty one, falls back to the letter.
    val isNativeRemote = model.isNotBlank() && model.startsWith("http", ignoreCase = true)
    val iosAccent = iosAccentLinkColor()

    // The faint accent fill (12% alpha) sits behind the image too, so it shows while the image
    // loads or where the image is transparent.
    Box(
        modifier =
            Modifier
                .size(size)
                .clip(CircleShape)
                .background(iosAccent.copy(alpha = 0.12f)),
        contentAlignment = Alignment.Center,
    ) {
        if (isNativeRemote) {
            AsyncImage(
                model = model,
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop,
            )
        } else {
            // Takes the first character after trimming and uppercases it: "  anna" gives "A",
            // while a blank name gives "?".
            val letter =
                name.trim().firstOrNull()?.uppercaseChar()?.toString() ?: "?"
            Text(letter, color = iosAccent, fontWeight = FontWeight.Bold)
        }
    }
}
