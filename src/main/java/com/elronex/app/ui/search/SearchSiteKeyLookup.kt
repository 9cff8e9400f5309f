package com.elronex.app.ui.search

import com.elronex.app.data.remote.dto.ExploreDiveSite

/** Resolves the key of the item at the given index of [items]. */
class SearchSiteKeyLookup(
    private val key: (ExploreDiveSite) -> Any,
    private val items: List<ExploreDiveSite>,
) : (Int) -> Any {
    /**
     * The index must lie within items, or List.get throws; keys must be unique.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
