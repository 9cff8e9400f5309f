/*
 * Renders one conversation row as a clickable card, looking up the conversation by index in the
 * list given at construction. The row shows the other participant's avatar, their name and a
 * trailing chevron. A tap runs a remembered callback built from the open handler and that
 * conversation.
 */
package com.elronex.app.ui.chat

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.elronex.app.data.remote.dto.ChatConversationDto
import com.elronex.app.ui.theme.IosDesign
import com.elronex.app.ui.theme.iosGroupedCardColor

/** Card row for one conversation in the chat list. */
internal class ChatListItemContent(
    private val items: List<ChatConversationDto>,
    private val onOpen: (ChatConversationDto) -> Unit,
    private val apiRoot: String,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // The index must be a valid position in items; an index out of range throws instead of
        // skipping the row.
        val item = items[index]
        // Keyed on both onOpen and item, so the callback is rebuilt only when one of them changes
        // and is otherwise reused across recompositions, which keeps the clickable modifier
        // stable.
        val onClick = remember(onOpen, item) { OpenConversationCallback(onOpen, item) }
        Surface(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 12.dp, vertical = 0.dp)
                    .clickable(onClick = onClick),
            shape = IosDesign.cardCorner,
            color = iosGroupedCardColor(),
            tonalElevation = 0.dp,
            shadowElevation = 0.dp,
        ) {
            Row(
                Modifier.padding(horizontal = IosDesign.listRowPaddingH, vertical = IosDesign.listRowPaddingV),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                DiveAvatar(
                    urlOrPath = item.other.avatarUrl,
                    apiRoot = apiRoot,
                    contentDescription = null,
                    size = 48.dp,
                )
                // weight(1f) gives the name column all the width left after the 48 dp avatar and
                // the chevron, so a long name wraps or ellipsizes instead of pushing the chevron
                // off the row.
                Column(
                    Modifier.weight(1f),
                    verticalArrangement = Arrangement.spacedBy(4.dp),
                ) {
                    // A blank nickname falls back to the account id with a '#' prefix: a nickname
                    // of only spaces and accountId 42 shows "#42". A name longer than two lines
                    // ends in an ellipsis.
                    Text(
                        item.other.nickname.ifBlank { "#${item.other.accountId}" },
                        style = MaterialTheme.typography.titleSmall.copy(fontWeight = FontWeight.SemiBold),
                        color = Color.Black,
                        maxLines = 2,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
                Icon(
                    Icons.Default.ChevronRight,
                    contentDescription = null,
                    tint = Color.Black.copy(alpha = 0.35f),
                )
            }
        }
    }
}
