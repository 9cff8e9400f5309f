package com.elronex.app.ui.chat

import com.elronex.app.data.remote.dto.ChatConversationDto

/** Maps an item index to the content type of that item. */
internal class ChatListContentTypeLookup(
    private val contentType: Function1<Any?, Any?>,
    private val items: List<ChatConversationDto>,
) : Function1<Int, Any?> {
    /**
     * The index must be within items, or the lookup throws IndexOutOfBoundsException.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
