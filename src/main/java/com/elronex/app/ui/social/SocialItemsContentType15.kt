package com.elronex.app.ui.social

/**
 * Maps a list index to the item's content type; null is allowed.
 */
class SocialItemsContentType15(
    private val contentType: Function1<Any?, Any?>,
    private val items: List<Any?>,
) : Function1<Int, Any?> {
    override fun invoke(p1: Int): Any? = contentType.invoke(items[p1])
}
