/*
 * Adapts a per-item key function into a key lookup by list index.
 */
package com.elronex.app.ui.trips

internal class ItemsKeyAt<T>(
    private val key: (T) -> Any,
    private val items: List<T>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        val item = items[index]
        return key(item)
    }
}
