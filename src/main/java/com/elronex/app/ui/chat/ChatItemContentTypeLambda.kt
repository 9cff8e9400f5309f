/*
 * Returns a per-index lambda that reads the item, then always yields null.
 */
package com.elronex.app.ui.chat

import com.elronex.app.data.remote.dto.ChatMessageDto

private fun chatItemContentTypeLambda(items: List<ChatMessageDto>): (Int) -> Any? = { idx ->
    items[idx]
    null
}
