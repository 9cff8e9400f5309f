/*
 * Maps a list index to the key of the site at that position by applying the supplied key function.
 */
package com.elronex.app.ui.explore

import com.elronex.app.data.remote.dto.ExploreDiveSite

class ExploreListKeyLookup(
    private val key: (ExploreDiveSite) -> Any,
    private val items: List<ExploreDiveSite>,
) : (Int) -> Any {
    override fun invoke(i: Int): Any = key(items[i])
}
