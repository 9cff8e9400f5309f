/*
 * Turns a list index into the key function's result for that item.
 */
package com.elronex.app.ui.trips

private class ItemKeyAt(
    private val key: (Any) -> Any,
    private val items: List<Any>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
