/*
 * Turns a per-site key function into the index-to-key lookup that lazy lists take; keys must be
 * unique among items.
 */
package com.elronex.app.ui.logbook

import com.elronex.app.data.remote.dto.ExploreDiveSite

internal class DiveSiteKeyLookup(
    private val key: (ExploreDiveSite) -> Any,
    private val items: List<ExploreDiveSite>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any = key(items[index])
}
