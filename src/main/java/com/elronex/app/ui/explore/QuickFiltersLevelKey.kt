/*
 * Turns a per-level key function into an index-based one by passing items[index] to it.
 */
package com.elronex.app.ui.explore

internal class QuickFiltersLevelKey(
    private val key: (String) -> Any,
    private val items: List<String>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
