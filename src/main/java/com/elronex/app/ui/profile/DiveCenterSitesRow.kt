/*
 * Renders the affiliated-sites entry of the dive-center admin profile: a navigation row leading to
 * site management and a muted caption with the site count. The count is a caller-owned
 * MutableState read during composition, so updating it refreshes the caption.
 */
package com.elronex.app.ui.profile

import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Map
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.elronex.app.R

internal class DiveCenterSitesRow(
    private val onPage: androidx.compose.ui.graphics.Color,
    private val muted: androidx.compose.ui.graphics.Color,
    private val innerNav: NavController,
    private val affiliatedSitesCount: MutableState<Int>,
) {
    @Composable
    operator fun invoke() {
        // Navigates by a fixed route string rather than a center-specific one, so this string must
        // match a destination registered on innerNav's graph.
        IosNavRow(
            icon = Icons.Filled.Map,
            title = stringResource(R.string.dive_center_admin_manage_sites),
            onPage = onPage,
            muted = muted,
            onClick = { innerNav.navigate("admin_affiliated_sites") },
        )
        // Zero selects the no-sites text. Any other value, for example 5, fills the caption's
        // format argument.
        Text(
            text = if (affiliatedSitesCount.value == 0) {
                stringResource(R.string.dive_center_admin_no_sites_yet)
            } else {
                stringResource(R.string.dive_center_admin_sites_caption, affiliatedSitesCount.value)
            },
            modifier = Modifier.padding(horizontal = 4.dp, vertical = 4.dp),
            color = muted,
            style = MaterialTheme.typography.bodySmall,
        )
    }
}
