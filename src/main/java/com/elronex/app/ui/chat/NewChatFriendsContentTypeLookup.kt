package com.elronex.app.ui.chat

import com.elronex.app.data.remote.dto.UserDto

/** Maps a friend index to the content type of that friend in the new-chat sheet list. */
internal class NewChatFriendsContentTypeLookup(
    private val contentType: Function1<Any?, Any?>,
    private val friends: List<UserDto>,
) : Function1<Int, Any?> {
    /**
     * The index must be within friends, or the lookup throws IndexOutOfBoundsException.
     */
    override fun invoke(index: Int): Any? = contentType(friends[index])
}
