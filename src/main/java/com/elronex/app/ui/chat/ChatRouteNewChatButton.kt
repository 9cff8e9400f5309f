/*
 * Shows a "New chat" button only while the shared sub-tab state is 0, and pressing it sets the
 * shared showNewChat state to true.
 */
package com.elronex.app.ui.chat

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

/** New-chat action, shown only while the first chat sub-tab is selected. */
internal class ChatRouteNewChatButton(
    private val chatSubTab: MutableIntState,
    private val showNewChat: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke() {
        if (chatSubTab.intValue == 0) {
            // Remembered without keys because it captures only the state holder, whose value is
            // written at click time.
            val onClick = remember { { showNewChat.value = true } }
            TextButton(onClick = onClick) {
                Text("New chat")
            }
        }
    }
}
