/*
 * Binds one conversation to an open handler, giving a no-argument callback that passes that
 * conversation on each call.
 */
package com.elronex.app.ui.chat

import com.elronex.app.data.remote.dto.ChatConversationDto

internal class OpenConversationCallback(
    private val onOpen: (ChatConversationDto) -> Unit,
    private val conv: ChatConversationDto,
) : () -> Unit {
    override fun invoke() {
        onOpen(conv)
    }
}
