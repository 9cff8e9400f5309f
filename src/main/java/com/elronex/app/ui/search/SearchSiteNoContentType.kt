package com.elronex.app.ui.search

import com.elronex.app.data.remote.dto.ExploreDiveSite

/** Default content type: every item maps to null. */
object SearchSiteNoContentType : (ExploreDiveSite) -> Nothing? {
    /**
     * Returning null puts every site into one shared content type.
     */
    override fun invoke(item: ExploreDiveSite): Nothing? = null
}
