package com.elronex.app.ui.chat

import androidx.compose.foundation.lazy.LazyListState

import com.elronex.app.data.remote.dto.ChatMessageDto

/** Scrolls to the last item of the list. */
private suspend fun scrollToLatest(listState: LazyListState, msgs: List<ChatMessageDto>) {
    // This suspends until the animated scroll ends, so it must run in a coroutine.
    listState.animateScrollToItem(msgs.lastIndex)
}
