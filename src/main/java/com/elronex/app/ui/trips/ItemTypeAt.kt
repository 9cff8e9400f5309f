/*
 * Turns a list index into the content type computed for that item.
 */
package com.elronex.app.ui.trips

private class ItemTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
