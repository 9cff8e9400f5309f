package com.elronex.app.ui.search

import com.elronex.app.data.remote.dto.ExploreDiveSite

/** Resolves the content type of the item at the given index of [items]. */
class SearchSiteContentTypeLookup(
    private val contentType: (ExploreDiveSite) -> Any?,
    private val items: List<ExploreDiveSite>,
) : (Int) -> Any? {
    /**
     * The index must lie within items, or List.get throws an exception.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
