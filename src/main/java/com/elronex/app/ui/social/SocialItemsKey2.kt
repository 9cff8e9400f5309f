package com.elronex.app.ui.social

/**
 * Maps a list index to the non-null key of the item there.
 */
class SocialItemsKey2(
    private val key: Function1<Any?, Any>,
    private val items: List<Any?>,
) : Function1<Int, Any> {
    override fun invoke(p1: Int): Any = key.invoke(items[p1])
}
