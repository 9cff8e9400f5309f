package com.elronex.app.ui.chat

/** Same as [ChatListDefaultKey] for new-chat sheet list. */
internal object NewChatFriendsDefaultKey : Function1<Any?, Nothing?> {
    /**
     * Ignores its argument and returns null for every friend.
     */
    override fun invoke(it: Any?): Nothing? = null
}
