/*
 * Draws the search field, a count line and two bulk-selection buttons for a lazy list of sites.
 * Typing writes straight into the caller's siteQuery state. Both buttons edit the shared
 * selectedSiteIds map and then save its whole key set for the selected center through the view
 * model, so what is saved matches what is on screen. selectedCenterId must hold a value before
 * either button is clicked.
 */
package com.elronex.app.ui.admin

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.elronex.app.R
import com.elronex.app.data.remote.dto.ExploreDiveSite

@Composable
internal fun LazyItemScope.AdminAffiliatedSitesSearchAndActions(
    linkedCount: Int,
    filteredSites: List<ExploreDiveSite>,
    siteQuery: MutableState<String>,
    viewModel: AdminAffiliatedSitesViewModel,
    selectedSiteIds: SnapshotStateMap<String, Boolean>,
    selectedCenterId: MutableState<String?>
) {
    OutlinedTextField(
            value = siteQuery.value,
            onValueChange = { query -> siteQuery.value = query },
            modifier = Modifier.fillMaxWidth(),
            label = { Text(stringResource(R.string.admin_affiliated_sites_search_hint)) },
            singleLine = true,
    )
    Spacer(Modifier.height(8.dp))
    // The count string takes linkedCount first and the number of shown sites second, so 3 linked
    // of 10 shown passes 3, then 10.
    Text(
            text =
                    stringResource(
                            R.string.admin_affiliated_sites_kpi,
                            linkedCount,
                            filteredSites.size
                    ),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall
    )
    Spacer(Modifier.height(8.dp))
    // Horizontal scrolling keeps both buttons reachable when their labels are wider than the row.
    Row(
            modifier = Modifier
                    .fillMaxWidth()
                    .horizontalScroll(rememberScrollState()),
            horizontalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // Adds every shown site and keeps sites already selected outside the filter, then saves
        // the union; with {a} selected and {b, c} shown, it saves {a, b, c}. Disabled when the
        // filter shows nothing.
        TextButton(
                onClick = {
                    filteredSites.forEach { s -> selectedSiteIds[s.id] = true }
                    viewModel.saveCenterSites(selectedCenterId.value!!, selectedSiteIds.keys.toSet())
                },
                enabled = filteredSites.isNotEmpty()
        ) { Text(stringResource(R.string.admin_affiliated_sites_select_shown)) }
        // Removes only the shown sites, so hidden selections survive; with {a, b} selected and {b,
        // c} shown, it saves {a}. Entries are removed, not set to false, because only keys are
        // saved.
        TextButton(
                onClick = {
                    filteredSites.forEach { s -> selectedSiteIds.remove(s.id) }
                    viewModel.saveCenterSites(selectedCenterId.value!!, selectedSiteIds.keys.toSet())
                },
                enabled = filteredSites.isNotEmpty()
        ) { Text(stringResource(R.string.admin_affiliated_sites_clear_shown)) }
    }
}
