/*
 * Shows, inside a row scope, one Text built from the partner_schedule_pick_date string resource
 * with the given date label as its format argument.
 */
package com.elronex.app.ui.partner

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.elronex.app.R

@Composable
internal fun RowScope.DatePickLabel(
    dateLabel: String,
) {
    Text(
        text = stringResource(R.string.partner_schedule_pick_date, dateLabel),
    )
}
