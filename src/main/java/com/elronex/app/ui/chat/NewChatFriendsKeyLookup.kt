package com.elronex.app.ui.chat

import com.elronex.app.data.remote.dto.UserDto

/** Maps a friend index to the key of that friend in the new-chat sheet list. */
internal class NewChatFriendsKeyLookup(
    private val key: Function1<Any?, Any?>,
    private val friends: List<UserDto>,
) : Function1<Int, Any?> {
    /**
     * The index must be within friends, or the lookup throws.
     */
    override fun invoke(index: Int): Any? = key(friends[index])
}
