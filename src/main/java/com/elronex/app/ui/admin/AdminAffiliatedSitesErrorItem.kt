/*
 * Shows the error text from the affiliated-sites UI state as a small, error-colored lazy list
 * item; a null error shows as empty text instead of removing the item.
 */
package com.elronex.app.ui.admin

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

@Composable
internal fun LazyItemScope.AdminAffiliatedSitesErrorItem(state: State<AdminAffiliatedSitesUiState>) {
    Text(
            text = state.value.error.orEmpty(),
            color = MaterialTheme.colorScheme.error,
            style = MaterialTheme.typography.bodySmall,
    )
}
