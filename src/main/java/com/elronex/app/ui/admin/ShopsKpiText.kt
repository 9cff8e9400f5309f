/*
 * Renders one line of counts for the admin shops list: remote shops loaded, local drafts and the
 * size of the merged list passed in. The three counts are formatted through a string resource that
 * takes three arguments.
 */
package com.elronex.app.ui.admin

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.res.stringResource
import com.elronex.app.R
import com.elronex.app.data.remote.dto.ExploreDiveSite

internal class ShopsKpiText(
    private val shops: List<ExploreDiveSite>,
    private val state: State<AdminShopsUiState>,
) {

    @Composable
    operator fun invoke(lazyScope: LazyItemScope) {
        val st: AdminShopsUiState = state.value
        val totalRemoteLoaded: Int = st.remoteShops.size
        val totalDrafts: Int = st.draftShops.size
        // This count comes from the list given to the constructor, not from the state, so it need
        // not equal remote plus drafts.
        val totalMerged: Int = shops.size
        Text(
            text = stringResource(
                R.string.admin_shops_kpi,
                totalRemoteLoaded,
                totalDrafts,
                totalMerged,
            ),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall,
        )
    }
}
