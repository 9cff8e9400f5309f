package com.elronex.app.ui.chat

/** Lazy list item lambda that returns null for every item. */
internal object ChatListDefaultKey : Function1<Any?, Nothing?> {
    /**
     * Ignores its argument and returns null for every item.
     */
    override fun invoke(it: Any?): Nothing? = null
}
