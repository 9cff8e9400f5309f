package com.elronex.app.ui.chat

import com.elronex.app.data.remote.dto.UserDto

/** Click handler for a friend row in the new-chat sheet. */
internal class NewChatWithFriendsClick(
    private val onFriendClick: (UserDto) -> Unit,
    private val friend: UserDto,
) : () -> Unit {
    /**
     * Each instance is bound to one friend and always passes that friend on.
     */
    override fun invoke() {
        onFriendClick(friend)
    }
}
