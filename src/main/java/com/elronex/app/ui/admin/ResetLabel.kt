/*
 * Supplies the dashboard reset action's text as a composable that can be used only inside a Row.
 */
package com.elronex.app.ui.admin

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import com.elronex.app.R

/** Centered reset label, drawn in the error color. */
@Composable
internal fun RowScope.ResetLabel() {
    Text(
        text = stringResource(R.string.admin_dashboard_reset),
        modifier = Modifier.fillMaxWidth(),
        color = MaterialTheme.colorScheme.error,
        textAlign = TextAlign.Center,
    )
}
