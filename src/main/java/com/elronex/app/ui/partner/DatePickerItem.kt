/*
 * Lazy-list item that offers a text button for choosing a date and, when mode holds 0, a small
 * hint under it. Tapping the button only sets the caller-owned showPicker flag to true, and this
 * item never sets it back to false.
 */
package com.elronex.app.ui.partner

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.elronex.app.R

@Composable
internal fun LazyItemScope.DatePickerItem(
    showPicker: MutableState<Boolean>,
    dateLabel: String,
    mode: MutableIntState,
) {
    TextButton(
        onClick = { showPicker.value = true },
        modifier = Modifier.padding(top = 4.dp),
    ) {
        DatePickLabel(dateLabel)
    }
    // Mode 0 is the value that ModeSegmentButtonsContent writes for its calendar-labelled button;
    // for any other value, such as 1, the hint is left out.
    if (mode.intValue == 0) {
        Text(
            text = stringResource(R.string.partner_schedule_calendar_hint),
            modifier = Modifier.padding(top = 2.dp),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall,
        )
    }
}
