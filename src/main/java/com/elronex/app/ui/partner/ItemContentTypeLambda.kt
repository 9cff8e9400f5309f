package com.elronex.app.ui.partner

// Maps a list index to the content type of the item at that index.
class ItemContentTypeLambda(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Any) -> Any? {
    /**
     * index must be a Number within items, or the cast or lookup throws.
     */
    override fun invoke(index: Any): Any? = contentType(items[(index as Number).toInt()])
}
