/*
 * Binds one site to the tap callback, so a later call reports that same site.
 */
package com.elronex.app.ui.explore

import com.elronex.app.data.remote.dto.ExploreDiveSite

class ExploreListTapAction(
    private val onTap: (ExploreDiveSite) -> Unit,
    private val site: ExploreDiveSite,
) : () -> Unit {
    override fun invoke() {
        onTap(site)
    }
}
