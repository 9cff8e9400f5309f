/*
 * Wraps a chat-opening callback and a friend as a no-argument action passing the friend's id.
 */
package com.elronex.app.ui.social

import com.elronex.app.data.remote.dto.UserDto

internal class OpenFriendChatAction(
    private val onOpenChat: (String) -> Unit,
    private val friend: UserDto,
) : () -> Unit {
    override fun invoke() {
        onOpenChat(friend.id)
    }
}
