/*
 * Renders one chat thread as a header, a body and a composer row, and reports every user action
 * only through its callbacks. The body shows a spinner, an error, an empty hint or a lazy message
 * list, picked in that order by loading, error and message count. Two effects share the scroll
 * flags: the first jumps to the newest message once after the first load, and the second handles
 * later arrivals. The composer sends text, picks gallery media, captures a photo into a cache
 * file, or records voice once the microphone permission is granted. The two helper composables
 * below draw an avatar and a message body for a single message.
 */
package com.elronex.app.ui.chat

import android.content.Intent
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material.icons.filled.Image
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material.icons.filled.MicOff
import androidx.compose.material.icons.filled.PhotoCamera
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilledIconButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import coil.compose.AsyncImage
import com.elronex.app.R
import com.elronex.app.data.remote.dto.ChatMessageDto
import com.elronex.app.ui.theme.IosDesign
import com.elronex.app.ui.theme.LocalElroNexDarkTheme
import com.elronex.app.ui.theme.iosChromePageBackground
import com.elronex.app.ui.util.fileProviderImageUri
import com.elronex.app.util.absoluteMediaUrl
import java.io.File
import kotlinx.coroutines.launch

/** Chat thread panel: header, message list and composer row. */
@Composable
fun ChatDetailPanel(
    title: String,
    peerAvatarUrl: String?,
    peerName: String?,
    apiRoot: String,
    meId: String,
    meAvatarUrl: String?,
    messages: List<ChatMessageDto>,
    loadingMessages: Boolean,
    loadingOlder: Boolean,
    hasOlder: Boolean,
    errorMessage: String?,
    sending: Boolean,
    onBack: () -> Unit,
    onSend: (String) -> Unit,
    onPickedImageOrVideo: (Uri) -> Unit,
    onPickedVoiceFile: (Uri) -> Unit,
    onLoadOlder: () -> Unit,
    onRetry: (String) -> Unit,
) {
    // Composer text. It is cleared after onSend, and whether it is blank decides if the mic button
    // or the send button is shown.
    var draft by remember { mutableStateOf("") }
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    val haptic = LocalHapticFeedback.current
    val isDark = LocalElroNexDarkTheme.current
    val pageBg = iosChromePageBackground()
    val bubbleBg = if (isDark) IosDesign.DarkChrome.groupedSurface else IosDesign.Chat.bubbleIncoming
    val incomingTextColor = if (isDark) MaterialTheme.colorScheme.onSurface else IosDesign.Explore.labelPrimary
    val composerBg = if (isDark) IosDesign.DarkChrome.groupedSurface else MaterialTheme.colorScheme.surface
    val inputBg = if (isDark) IosDesign.DarkChrome.segmentTrack else Color.White
    val listState = rememberLazyListState()
    // Stays false until the first non-empty load has been scrolled to the end. The new-message
    // effect waits on this flag, so the first load never counts as an incoming message.
    var didInitialScroll by remember { mutableStateOf(false) }
    // True when a newer message arrived while the user was scrolled away from the end; it drives
    // the jump button under the list.
    var showJumpToLatest by remember { mutableStateOf(false) }
    // Holds the result of recorder.start(), so a failed start leaves the button in its idle state.
    // The next tap either stops or starts recording depending on this value.
    var isRecording by remember { mutableStateOf(false) }
    // Remembered so the same recorder survives recomposition; the DisposableEffect below gets this
    // same instance.
    val recorder = remember { ChatVoiceRecorder(context) }

    // Key for the new-message effect. It is null for an empty thread, and it stays the same when
    // an older page is prepended because only the end of the list is read.
    val lastMessageId = messages.lastOrNull()?.id
    // The newest message's list index: the load-older row, when shown, comes first.
    val newestItemIndex = messages.lastIndex + if (hasOlder) 1 else 0
    // The newest message already scrolled to or announced, so an older page's load is no new message.
    var handledLastMessageId by remember { mutableStateOf<String?>(null) }

    // Scroll to the newest message once, after the first load.
    LaunchedEffect(loadingMessages, messages.size) {
        // Keyed on the message count, so the effect runs again when the first page arrives after
        // an empty or loading state.
        if (loadingMessages || messages.isEmpty()) return@LaunchedEffect
        if (!didInitialScroll) {
            // Jumps without animation. For example, 20 messages with hasOlder true scroll to index
            // 20, because index 0 is the load-older row.
            listState.scrollToItem(newestItemIndex)
            // Marks the newest message as handled, so the new-message effect does not treat it as
            // a fresh arrival later.
            handledLastMessageId = lastMessageId
            didInitialScroll = true
            showJumpToLatest = false
        }
    }

    // New incoming message: if user was at bottom (newest in view), stay at bottom; else show jump control.
    LaunchedEffect(lastMessageId, loadingOlder) {
        // A change in loadingOlder also reruns this effect, but the last id is then the one
        // already handled, so it returns. Runs during an older-page load are skipped as well.
        if (!didInitialScroll || loadingOlder || messages.isEmpty() || lastMessageId == handledLastMessageId) return@LaunchedEffect
        handledLastMessageId = lastMessageId
        // This is the index of the lowest item on screen, or 0 when nothing is laid out yet.
        val lastVisible = listState.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: 0
        // Allows two items of slack because newestItemIndex already counts the new message. With
        // newestItemIndex 30, a lastVisible of 28 auto-scrolls, while 27 shows the jump button
        // instead.
        if (lastVisible >= newestItemIndex - 2) {
            listState.animateScrollToItem(newestItemIndex)
            showJumpToLatest = false
        } else {
            showJumpToLatest = true
        }
    }
    // The grant state is read once when first composed; after that, only the permission launcher
    // result changes it.
    var hasMicPermission by remember {
        mutableStateOf(
            ContextCompat.checkSelfPermission(context, android.Manifest.permission.RECORD_AUDIO) ==
                android.content.pm.PackageManager.PERMISSION_GRANTED,
        )
    }
    // The result only updates the flag. The tap that asked for permission has already returned, so
    // the user taps the mic again to start recording.
    val micPermissionLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.RequestPermission(),
    ) { granted ->
        hasMicPermission = granted
    }

    // The picker returns a null uri when it is dismissed, and nothing is forwarded then.
    val pickMedia = rememberLauncherForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
        if (uri != null) onPickedImageOrVideo(uri)
    }
    // TakePicture reports only success or failure, so the target uri is kept here to be forwarded
    // once the camera returns.
    var pendingCaptureUri by remember { mutableStateOf<Uri?>(null) }
    val takePicture = rememberLauncherForActivityResult(ActivityResultContracts.TakePicture()) { ok ->
        if (ok) {
            pendingCaptureUri?.let { onPickedImageOrVideo(it) }
        }
    }

    // Keyed on Unit, so it is set up once per entry into composition. The recorder wrapper is
    // returned as the dispose result, which Compose runs when the panel leaves.
    DisposableEffect(Unit) {
        ChatVoiceRecorderDisposable(recorder)
    }
    Column(
        Modifier
            .fillMaxSize(),
        verticalArrangement = Arrangement.Top,
    ) {
        // Header row with the back button and the thread title.
        Row(
            Modifier
                .fillMaxWidth()
                .padding(horizontal = 8.dp, vertical = 4.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            TextButton(onClick = onBack) {
                Text(stringResource(R.string.chat_back))
            }
            // weight(1f) gives the title all the width left after the back button, and the title
            // is cut with an ellipsis to one line.
            Text(
                text = title,
                style = MaterialTheme.typography.titleMedium,
                modifier = Modifier
                    .weight(1f)
                    .padding(end = 8.dp),
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
        when {
            // The first matching branch wins. Once messages exist, loading shows the linear bar
            // below instead of this spinner, and an error shows only when there is nothing else to
            // display.
            loadingMessages && messages.isEmpty() -> Column(
                Modifier
                    .weight(1f)
                    .fillMaxWidth()
                    .background(pageBg),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) { CircularProgressIndicator() }
            !errorMessage.isNullOrBlank() && messages.isEmpty() -> Column(
                Modifier
                    .weight(1f)
                    .fillMaxWidth()
                    .background(pageBg)
                    .padding(horizontal = 16.dp),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text(
                    text = errorMessage.orEmpty(),
                    color = MaterialTheme.colorScheme.error,
                )
            }
            // Shown when loading has finished with no messages and no error text.
            messages.isEmpty() -> Column(
                Modifier
                    .weight(1f)
                    .fillMaxWidth()
                    .background(pageBg)
                    .padding(horizontal = 16.dp),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text(
                    text = stringResource(R.string.chat_no_messages_yet),
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
            else -> LazyColumn(
                Modifier
                    .weight(1f)
                    .fillMaxWidth()
                    .background(pageBg)
                    .padding(horizontal = IosDesign.screenPadding),
                state = listState,
                // Chat threads read bottom-up (newest at max scroll, index lastIndex).
                reverseLayout = false,
                verticalArrangement = Arrangement.spacedBy(IosDesign.sectionSpacing),
            ) {
                // When present, this row takes index 0 and shifts every message down by one, which
                // is why newestItemIndex adds 1.
                if (hasOlder) {
                    item {
                        LoadOlderIndicator(
                            onLoadOlder = onLoadOlder,
                            loadingOlder = loadingOlder,
                        )
                    }
                }
                // Keys are message ids, so item state stays with its message when older pages are
                // prepended and indices shift. A ChatMessageItem is built for each row, and its
                // invoke is called with that row's index.
                itemsIndexed(messages, key = { _, m -> m.id }) { index, _ ->
                    with(
                        ChatMessageItem(
                            items = messages,
                            meId = meId,
                            messages = messages,
                            apiRoot = apiRoot,
                            incomingBubbleBackground = bubbleBg,
                            meAvatarUrl = meAvatarUrl.orEmpty(),
                            incomingTextColor = incomingTextColor,
                            haptics = haptic,
                            onRetry = onRetry,
                        ),
                    ) { invoke(index) }
                }
            }
        }

        // The else-if shows at most one bar, and an active send takes precedence over a refresh of
        // a non-empty list.
        if (sending) {
            LinearProgressIndicator(Modifier.fillMaxWidth())
        } else if (loadingMessages && messages.isNotEmpty()) {
            LinearProgressIndicator(Modifier.fillMaxWidth())
        }

        // The jump control sits between the list and the composer and is hidden for an empty
        // thread.
        if (showJumpToLatest && messages.isNotEmpty()) {
            Row(
                Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 12.dp),
                horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.Top,
            ) {
                // onClick is not a suspend function, so the animated scroll is launched in the
                // remembered scope. The flag is cleared first so the button disappears at once.
                FilledIconButton(
                    onClick = {
                        showJumpToLatest = false
                        scope.launch {
                            listState.animateScrollToItem(newestItemIndex)
                        }
                    },
                ) {
                    Text("↓")
                }
            }
        }

        // imePadding keeps the composer above the soft keyboard when it is open.
        Row(
            Modifier
                .fillMaxWidth()
                .background(composerBg)
                .imePadding()
                .padding(IosDesign.screenPadding),
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The system picker is limited to images and videos. Like the other composer actions,
            // it is disabled while a send is in progress.
            IconButton(
                onClick = {
                    pickMedia.launch(
                        PickVisualMediaRequest(
                            ActivityResultContracts.PickVisualMedia.ImageAndVideo,
                        ),
                    )
                },
                enabled = !sending,
            ) {
                Icon(
                    Icons.Filled.Image,
                    contentDescription = stringResource(R.string.chat_attach_media),
                )
            }
            // Each capture gets a new cache file named with the current time in milliseconds, so
            // an earlier capture is not overwritten.
            IconButton(
                onClick = {
                    val file = File(
                        context.cacheDir,
                        "chat_cap_${System.currentTimeMillis()}.jpg",
                    )
                    file.parentFile?.mkdirs()
                    val uri = fileProviderImageUri(context, file)
                    pendingCaptureUri = uri
                    runCatching { takePicture.launch(uri) }
                },
                enabled = !sending,
            ) {
                Icon(
                    Icons.Filled.PhotoCamera,
                    contentDescription = stringResource(R.string.chat_capture_photo),
                )
            }
            val placeholderColor = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.55f)
            // The field grows from one line to three, and its height is held between 48 and 120
            // dp.
            OutlinedTextField(
                value = draft,
                onValueChange = { draft = it },
                modifier = Modifier
                    .weight(1f)
                    .defaultMinSize(minWidth = 80.dp, minHeight = 48.dp)
                    .heightIn(min = 48.dp, max = 120.dp),
                enabled = true,
                placeholder = { Text(stringResource(R.string.chat_message_label)) },
                singleLine = false,
                maxLines = 3,
                minLines = 1,
                colors = OutlinedTextFieldDefaults.colors(
                    focusedTextColor = MaterialTheme.colorScheme.onSurface,
                    unfocusedTextColor = MaterialTheme.colorScheme.onSurface,
                    focusedContainerColor = inputBg,
                    unfocusedContainerColor = inputBg,
                    cursorColor = MaterialTheme.colorScheme.primary,
                    focusedPlaceholderColor = placeholderColor,
                    unfocusedPlaceholderColor = placeholderColor,
                ),
            )
            // A whitespace-only draft counts as blank, so it shows the mic button and can never be
            // sent from here.
            if (draft.isBlank()) {
                IconButton(
                    onClick = {
                        if (isRecording) {
                            isRecording = false
                            // stopAndReset may return null, and only a non-null uri reaches
                            // onPickedVoiceFile.
                            recorder.stopAndReset()?.let { onPickedVoiceFile(it) }
                        } else {
                            // Without permission this tap only requests it, and no recording
                            // starts.
                            if (!hasMicPermission) {
                                micPermissionLauncher.launch(android.Manifest.permission.RECORD_AUDIO)
                                return@IconButton
                            }
                            isRecording = recorder.start()
                        }
                    },
                    enabled = !sending,
                ) {
                    Icon(
                        imageVector = if (isRecording) Icons.Filled.MicOff else Icons.Filled.Mic,
                        contentDescription = stringResource(R.string.chat_record_voice),
                    )
                }
            } else {
                // onSend receives the draft exactly as typed, without trimming. The draft is
                // cleared right away, whatever the outcome of the send.
                FilledIconButton(
                    onClick = {
                        onSend(draft)
                        draft = ""
                    },
                    enabled = !sending,
                    modifier = Modifier.defaultMinSize(minWidth = 50.dp, minHeight = 50.dp),
                ) {
                    Icon(
                        Icons.AutoMirrored.Filled.Send,
                        contentDescription = stringResource(R.string.chat_send),
                    )
                }
            }
        }
    }
}

/**
 * Draws a circular avatar, 36 dp by default, with the image cropped to the circle. The image loads
 * only when the resolved URL starts with http; a blank or non-http URL falls back to the initial
 * letter on a tinted circle.
 */
@Composable
internal fun ChatMessageAvatar(
    displayName: String?,
    avatarUrl: String?,
    apiRoot: String,
    size: Dp = 36.dp,
) {
    // Trims the name and takes its first character in upper case. For example, "  anna" gives "A",
    // while a null or blank name gives "?".
    val initial = (displayName ?: "?").trim().ifEmpty { "?" }.take(1).uppercase()
    if (avatarUrl.isNullOrBlank()) {
        Box(
            Modifier
                .size(size)
                .clip(CircleShape)
                .background(MaterialTheme.colorScheme.primary.copy(alpha = 0.2f)),
            contentAlignment = Alignment.Center,
        ) {
            Text(
                text = initial,
                color = MaterialTheme.colorScheme.primary,
                style = MaterialTheme.typography.labelLarge,
            )
        }
    } else {
        val url = absoluteMediaUrl(apiRoot, avatarUrl)
        // The case-insensitive prefix check also accepts https and HTTP URLs.
        if (url.startsWith("http", ignoreCase = true)) {
            AsyncImage(
                model = url,
                contentDescription = displayName,
                modifier = Modifier
                    .size(size)
                    .clip(CircleShape),
                contentScale = ContentScale.Crop,
            )
        } else {
            // Same fallback as a blank URL, used when absoluteMediaUrl does not produce an http
            // URL.
            Box(
                Modifier
                    .size(size)
                    .clip(CircleShape)
                    .background(MaterialTheme.colorScheme.primary.copy(alpha = 0.2f)),
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    text = initial,
                    color = MaterialTheme.colorScheme.primary,
                    style = MaterialTheme.typography.labelLarge,
                )
            }
        }
    }
}

/**
 * Draws the content of one message, chosen by its lowercased messageType. A null type and any
 * unknown type use the text branch. The sender's own messages use onPrimary for their text, and
 * incoming ones use fallbackColor, except the video link.
 */
@Composable
internal fun ChatMessageBody(
    m: ChatMessageDto,
    mine: Boolean,
    apiRoot: String,
    fallbackColor: Color,
) {
    val textStyle = MaterialTheme.typography.bodyLarge
    when (m.messageType?.lowercase() ?: "text") {
        "photo" -> {
            // Only the first attachment is read; any further attachments are not shown.
            val att = m.attachments?.firstOrNull()
            val attUrl = att?.url
            if (!attUrl.isNullOrBlank()) {
                val u = absoluteMediaUrl(apiRoot, attUrl)
                // When the URL is not http, a camera glyph is shown in place of the image.
                if (u.startsWith("http", true)) {
                    AsyncImage(
                        model = u,
                        contentDescription = null,
                        modifier = Modifier
                            .fillMaxWidth()
                            .widthIn(max = 260.dp)
                            .heightIn(max = 220.dp)
                            .clip(IosDesign.bubbleCorner),
                        contentScale = ContentScale.Crop,
                    )
                } else {
                    Text(
                        "📷",
                        color = if (mine) MaterialTheme.colorScheme.onPrimary else fallbackColor,
                    )
                }
            }
            // The caption is trimmed, and a blank caption draws nothing, not even the spacer.
            val c = m.content?.trim().orEmpty()
            if (c.isNotEmpty() && c != " " && c.isNotBlank()) {
                Spacer(Modifier.height(4.dp))
                Text(
                    c,
                    color = if (mine) MaterialTheme.colorScheme.onPrimary else fallbackColor,
                )
            }
        }
        "voice" -> {
            // The voice message is not played inline. Tapping hands its resolved http URL to
            // whatever app handles ACTION_VIEW.
            val url = m.attachments?.firstOrNull()?.url
            // The context is read during composition because the clickable lambda cannot read
            // composition locals.
            val context = LocalContext.current
            Text(
                text = "🎤 " + stringResource(R.string.chat_voice_tap_to_play),
                color = if (mine) MaterialTheme.colorScheme.onPrimary else fallbackColor,
                modifier = Modifier.clickable {
                    if (url != null) {
                        val full = absoluteMediaUrl(apiRoot, url)
                        if (full.startsWith("http", ignoreCase = true)) {
                            // startActivity throws when no app can handle the intent; runCatching
                            // drops that, so the tap does nothing.
                            runCatching {
                                context.startActivity(
                                    Intent(Intent.ACTION_VIEW, Uri.parse(full))
                                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
                                )
                            }
                        }
                    }
                },
            )
        }
        "video" -> {
            // Works like the voice branch, but incoming messages use the tertiary color so the
            // link stands apart.
            val url = m.attachments?.firstOrNull()?.url
            val context = LocalContext.current
            Text(
                text = stringResource(R.string.chat_tap_to_open_video),
                modifier = Modifier
                    .clip(IosDesign.bubbleCorner)
                    .clickable {
                        if (url != null) {
                            val full = absoluteMediaUrl(apiRoot, url)
                            if (full.startsWith("http", ignoreCase = true)) {
                                runCatching {
                                    context.startActivity(
                                        Intent(Intent.ACTION_VIEW, Uri.parse(full))
                                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
                                    )
                                }
                            }
                        }
                    },
                color = if (mine) MaterialTheme.colorScheme.onPrimary else MaterialTheme.colorScheme.tertiary,
                style = MaterialTheme.typography.bodyMedium,
            )
        }
        else -> {
            // Surrounding whitespace is trimmed, and empty or null content renders nothing.
            val t = m.content?.trim().orEmpty()
            if (t.isNotEmpty()) {
                Text(
                    t,
                    style = textStyle,
                    color = if (mine) MaterialTheme.colorScheme.onPrimary else fallbackColor,
                    modifier = Modifier.fillMaxWidth(),
                )
            }
        }
    }
}
