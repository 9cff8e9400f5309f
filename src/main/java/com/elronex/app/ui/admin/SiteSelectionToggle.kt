/*
 * A checkbox callback for one site. True adds the site's id to the shared selection map and false
 * removes it. Either way, the full key set is saved for the current center, which must be
 * non-null.
 */
package com.elronex.app.ui.admin

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import com.elronex.app.data.remote.dto.ExploreDiveSite

internal class SiteSelectionToggle(
    private val selectedSiteIds: SnapshotStateMap<String, Boolean>,
    private val site: ExploreDiveSite,
    private val viewModel: AdminAffiliatedSitesViewModel,
    private val selectedCenterId: MutableState<String?>
) : (Boolean) -> Unit {
    override fun invoke(checked: Boolean) {
        if (checked) selectedSiteIds[site.id] = true else selectedSiteIds.remove(site.id)
        viewModel.saveCenterSites(selectedCenterId.value!!, selectedSiteIds.keys.toSet())
    }
}
