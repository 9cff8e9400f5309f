/*
 * Adapts a per-site content-type function into the index-based lookup that lazy lists take.
 */
package com.elronex.app.ui.logbook

import com.elronex.app.data.remote.dto.ExploreDiveSite

internal class DiveSiteContentTypeLookup(
    private val contentType: (ExploreDiveSite) -> Any?,
    private val items: List<ExploreDiveSite>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
