/*
 * Adapts a per-item content-type function into a lookup by list index.
 */
package com.elronex.app.ui.trips

internal class ItemsContentTypeAt<T>(
    private val contentType: (T) -> Any?,
    private val items: List<T>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // The index must be inside items, because List.get throws for any position outside 0 until
        // size.
        val item = items[index]
        return contentType(item)
    }
}
