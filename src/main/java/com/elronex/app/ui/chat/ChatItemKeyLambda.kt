/*
 * Turns an (index, message) key function into an index-only lambda that looks up the message.
 */
package com.elronex.app.ui.chat

import com.elronex.app.data.remote.dto.ChatMessageDto

private fun chatItemKeyLambda(
    key: (Int, ChatMessageDto) -> Any,
    items: List<ChatMessageDto>,
): (Int) -> Any = { idx -> key(idx, items[idx]) }
