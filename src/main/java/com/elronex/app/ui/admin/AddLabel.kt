/*
 * Shows the add-action text in the theme's primary color; the RowScope receiver means it can only
 * be called inside a Row.
 */
package com.elronex.app.ui.admin

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.elronex.app.R

@Composable
internal fun RowScope.AddLabel() {
    Text(
        text = stringResource(R.string.admin_panel_add_action),
        color = MaterialTheme.colorScheme.primary,
    )
}
