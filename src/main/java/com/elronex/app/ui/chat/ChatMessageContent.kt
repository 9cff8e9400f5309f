/*
 * Lays out one chat message's content as a column: an optional sender label, the message body, a
 * timestamp when one can be formatted, and, for text messages only, a sending notice or a failed
 * notice with a retry button. Own messages tint their labels with onPrimary at alphas 0.85, 0.65
 * and 0.7, while other messages use secondaryLabelColor. Retrying triggers a haptic tick and then
 * hands the message id to onRetry.
 */
package com.elronex.app.ui.chat

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.elronex.app.R
import com.elronex.app.data.remote.dto.ChatMessageDto

@Composable
internal fun ChatMessageContent(
    msg: ChatMessageDto,
    isMine: Boolean,
    showName: Boolean,
    apiRoot: String,
    secondaryLabelColor: Color,
    incomingTextColor: Color,
    haptics: HapticFeedback,
    onRetry: (String) -> Unit,
) {
    Column(
        modifier = Modifier.padding(12.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        if (showName) {
            // A null senderName falls back to the localized generic user string.
            Text(
                msg.senderName ?: stringResource(R.string.chat_user_fallback),
                color = if (isMine) MaterialTheme.colorScheme.onPrimary.copy(alpha = 0.85f) else secondaryLabelColor,
                style = MaterialTheme.typography.labelSmall,
            )
            Spacer(modifier = Modifier.height(4.dp))
        }
        // Drawing the body is delegated, and incomingTextColor is passed as its fallbackColor.
        ChatMessageBody(
            m = msg,
            mine = isMine,
            apiRoot = apiRoot,
            fallbackColor = incomingTextColor,
        )
        // A blank label skips both the spacer and the text, so no empty gap follows the body.
        val timeLabel = formatMessageTime(msg.createdAt)
        if (timeLabel.isNotBlank()) {
            Spacer(modifier = Modifier.height(4.dp))
            Text(
                timeLabel,
                color = if (isMine) MaterialTheme.colorScheme.onPrimary.copy(alpha = 0.65f)
                else secondaryLabelColor,
                style = MaterialTheme.typography.labelSmall,
            )
        }
        // Delivery status appears only for messageType "text"; other types show nothing even if
        // localSending or localFailed is set.
        if (msg.messageType == "text") {
            // localSending is checked first, so a message with both flags set shows only the
            // sending notice.
            if (msg.localSending) {
                Text(
                    stringResource(R.string.chat_sending),
                    color = if (isMine) MaterialTheme.colorScheme.onPrimary.copy(alpha = 0.7f)
                    else secondaryLabelColor,
                    style = MaterialTheme.typography.labelSmall,
                )
            } else if (msg.localFailed) {
                // SpaceBetween places the failed label at the start and the retry button at the
                // far end.
                Row(
                    Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(
                        stringResource(R.string.chat_failed),
                        color = MaterialTheme.colorScheme.error,
                        style = MaterialTheme.typography.labelSmall,
                    )
                    // The haptic tick fires before onRetry receives msg.id.
                    TextButton(
                        onClick = {
                            haptics.performHapticFeedback(HapticFeedbackType.TextHandleMove)
                            onRetry(msg.id)
                        },
                    ) { Text(stringResource(R.string.chat_retry)) }
                }
            }
        }
    }
}
