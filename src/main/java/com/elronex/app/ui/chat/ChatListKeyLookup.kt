package com.elronex.app.ui.chat

import com.elronex.app.data.remote.dto.ChatConversationDto

/**
 * Maps an item index to the key of that item for
 * [androidx.compose.foundation.lazy.LazyListScope.items].
 */
internal class ChatListKeyLookup(
    private val key: Function1<Any?, Any?>,
    private val items: List<ChatConversationDto>,
) : Function1<Int, Any?> {
    /**
     * The index must be within items, or the list lookup throws IndexOutOfBoundsException.
     */
    override fun invoke(index: Int): Any? = key(items[index])
}
