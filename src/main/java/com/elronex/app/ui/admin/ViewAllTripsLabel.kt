package com.elronex.app.ui.admin

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.elronex.app.R

/**
 * Callable only inside a Row; tinted ElroNexBlue rather than a colorScheme color.
 */
@Composable
internal fun RowScope.ViewAllTripsLabel() {
    Text(
        text = stringResource(R.string.admin_home_view_all_trips),
        color = ElroNexBlue,
    )
}
