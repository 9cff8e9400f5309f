package com.elronex.app.ui.achievements

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

/**
 * Reads state.value during composition, so the button is disabled while loading and re-enables
 * when loading ends.
 */
@Composable
fun AchievementsRefreshButton(model: AchievementsViewModel, state: State<AchievementsUiState>) {
    // In M3, IconButton is the usual way to make an icon act as a button.
    IconButton(onClick = { model.refresh() }, enabled = !state.value.isLoading, content = { Icon(Icons.Filled.Refresh, contentDescription = null) })
}
