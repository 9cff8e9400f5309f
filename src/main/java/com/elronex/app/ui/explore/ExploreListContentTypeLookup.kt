/*
 * Maps a list index to the content type of the site at that position, so the index must lie within
 * items.
 */
package com.elronex.app.ui.explore

import com.elronex.app.data.remote.dto.ExploreDiveSite

class ExploreListContentTypeLookup(
    private val contentType: (ExploreDiveSite) -> Any?,
    private val items: List<ExploreDiveSite>,
) : (Int) -> Any? {
    override fun invoke(i: Int): Any? = contentType(items[i])
}
