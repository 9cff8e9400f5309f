/*
 * Turns a per-type key function into an index-based one by passing items[index] to it.
 */
package com.elronex.app.ui.explore

internal class QuickFiltersTypeKey(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
