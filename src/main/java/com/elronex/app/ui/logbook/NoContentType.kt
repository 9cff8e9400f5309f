package com.elronex.app.ui.logbook

import com.elronex.app.data.remote.dto.ExploreDiveSite

// Default content type for list items: none
internal object NoContentType : (ExploreDiveSite) -> Nothing? {
    /**
     * Returns null for every site, so all rows share one content type.
     */
    override fun invoke(site: ExploreDiveSite): Nothing? = null
}
