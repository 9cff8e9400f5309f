/*
 * Renders one chat message as a lazy-list item, called through the invoke operator with the item's
 * index inside a LazyItemScope. The index picks the message from items and its predecessor from
 * messages, and comparing the two decides whether a day divider appears and whether the sender's
 * name shows. A row then aligns the bubble right for the current user and left for others, with
 * the avatar on the outer side. ChatMessageContent draws the message body, using colours chosen by
 * who sent it.
 */
package com.elronex.app.ui.chat

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.elronex.app.R
import com.elronex.app.data.remote.dto.ChatMessageDto
import com.elronex.app.ui.theme.IosDesign

/**
 * One bubble in the chat list: a date divider when the day changes, plus a row with the avatar and a [Surface] inside.
 */
internal class ChatMessageItem(
    private val items: List<ChatMessageDto>,
    private val meId: String,
    private val messages: List<ChatMessageDto>,
    private val apiRoot: String,
    private val incomingBubbleBackground: Color,
    private val meAvatarUrl: String,
    private val incomingTextColor: Color,
    private val haptics: HapticFeedback,
    private val onRetry: (String) -> Unit,
) {

    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        val dto = items[index]
        // A message counts as mine when its senderId equals meId, which drives alignment, bubble
        // colour and avatar placement below.
        val mine = dto.senderId == meId
        // At index 0 there is no predecessor, so prev is null: the name is shown, prevDay stays
        // null, and any non-blank date label gets a divider.
        val prev = messages.getOrNull(index - 1)
        // The sender's name shows only at the start of a run of messages from one author.
        val showHead = prev?.senderId != dto.senderId
        // Both labels use the same today and yesterday strings, so two messages from one day give
        // equal labels and no divider, while a message labelled yesterday followed by one labelled
        // today gives one divider.
        val prevDay = prev?.createdAt?.let {
            formatMessageDateLabel(it, stringResource(R.string.chat_today), stringResource(R.string.chat_yesterday))
        }
        val curr = dto.createdAt?.let {
            formatMessageDateLabel(it, stringResource(R.string.chat_today), stringResource(R.string.chat_yesterday))
        }
        // A null or blank label for this message suppresses the divider even when the day differs
        // from the previous one.
        if (!curr.isNullOrBlank() && curr != prevDay) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 0.dp, vertical = 2.dp),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.Top,
            ) {
                Text(
                    text = curr,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.labelSmall,
                )
            }
        }
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = if (mine) Arrangement.End else Arrangement.Start,
            verticalAlignment = Alignment.Bottom,
        ) {
            // Incoming messages place the avatar before the bubble with a 6 dp gap; own messages
            // mirror this after the bubble.
            if (!mine) {
                ChatMessageAvatar(
                    displayName = dto.senderName,
                    avatarUrl = dto.senderAvatarUrl,
                    apiRoot = apiRoot,
                )
                Spacer(Modifier.size(6.dp))
            }
            val bg = if (mine) MaterialTheme.colorScheme.primary else incomingBubbleBackground
            val labelSecondary = IosDesign.Explore.labelSecondary
            Surface(
                modifier = Modifier.widthIn(max = IosDesign.bubbleMaxWidth),
                // One corner radius, with no tail.
                shape = IosDesign.bubbleCorner,
                color = bg,
                tonalElevation = 0.dp,
                shadowElevation = 0.dp,
            ) {
                // One colour serves as both the secondary label colour and the text colour passed
                // to the content; own messages use the design's secondary label colour.
                val textC = if (mine) labelSecondary else incomingTextColor
                ChatMessageContent(
                    msg = dto,
                    isMine = mine,
                    secondaryLabelColor = textC,
                    apiRoot = apiRoot,
                    showName = showHead,
                    incomingTextColor = textC,
                    haptics = haptics,
                    onRetry = onRetry,
                )
            }
            if (mine) {
                Spacer(Modifier.size(6.dp))
                // The own avatar gets no display name, only meAvatarUrl.
                ChatMessageAvatar(
                    displayName = null,
                    avatarUrl = meAvatarUrl,
                    apiRoot = apiRoot,
                )
            }
        }
    }
}
