package com.elronex.app.ui.social

/**
 * Maps a list index to the item's content type; null is allowed.
 */
class NullableContentTypeLookup(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
