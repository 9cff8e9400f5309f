package com.elronex.app.ui.admin

// Resolves the key of the list item at the given index.
class ItemKeyAt(private val key: (Any?) -> Any, private val items: List<Any?>) : (Int) -> Any {
    /**
     * Throws IndexOutOfBoundsException when index lies outside items.
     */
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
