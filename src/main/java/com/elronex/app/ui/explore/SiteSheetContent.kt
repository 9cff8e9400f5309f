/*
 * Fills a column-scoped sheet with one dive site's details; dismissing it clears the shared
 * selection.
 */
package com.elronex.app.ui.explore

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.elronex.app.ui.map.MapSiteDetailSheet

@Composable
internal fun androidx.compose.foundation.layout.ColumnScope.SiteSheetContent(
    site: com.elronex.app.data.remote.dto.ExploreDiveSite,
    selectedDiveSiteState: MutableState<com.elronex.app.data.remote.dto.ExploreDiveSite?>
) {
    // Four nulls fill the middle parameters; the final lambda resets the selection.
    MapSiteDetailSheet(
        site,
        null,
        null,
        null,
        null,
        { selectedDiveSiteState.value = null }
    )
}
