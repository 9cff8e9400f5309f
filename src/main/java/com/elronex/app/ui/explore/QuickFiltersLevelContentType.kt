/*
 * Turns a per-level content-type function into an index-based one by looking up items[index]. An
 * out-of-range index throws.
 */
package com.elronex.app.ui.explore

internal class QuickFiltersLevelContentType(
    private val contentType: (String) -> Any?,
    private val items: List<String>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
