package com.elronex.app.ui.achievements

// Maps an item index to the key of the item at that index.
public class KeyedItemLookup(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    /**
     * Throws IndexOutOfBoundsException for an index outside 0 until items.size.
     */
    override fun invoke(index: Int): Any? = key(items[index])
}
