package com.elronex.app.ui.centers

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.res.stringResource
import com.elronex.app.R

internal class DiveCenterTitle(
    private val state: State<DiveCenterPublicUiState>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Reading state.value here subscribes this title to state changes, so it recomposes once
        // the center loads.
        // Falls back to the generic title until the center has loaded
        val title = state.value.center?.name ?: stringResource(R.string.dive_center_public_title)
        // Long center names stay on one line in the app bar.
        Text(title, maxLines = 1)
    }
}
