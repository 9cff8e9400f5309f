/*
 * Shows the remove-action text in the theme's error color; like the add label, it is callable only
 * inside a Row.
 */
package com.elronex.app.ui.admin

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.elronex.app.R

@Composable
internal fun RowScope.RemoveLabel() {
    Text(
        text = stringResource(R.string.admin_panel_remove),
        color = MaterialTheme.colorScheme.error,
    )
}
