/*
 * Turns an index into the key that key derives from the item at that index.
 */
package com.elronex.app.ui.admin

class CenterServiceItemKey(
    private val key: (Any) -> Any,
    private val items: List<Any>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any = key(items[index])
}
