package com.elronex.app.ui.partner

// Maps a list index to the key of the item at that index.
class ItemKeyLambda(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Any) -> Any? {
    /**
     * index must be a Number within items, or the cast or lookup throws.
     */
    override fun invoke(index: Any): Any? = key(items[(index as Number).toInt()])
}
