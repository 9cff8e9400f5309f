/*
 * Builds a two-option segmented control that writes the chosen mode into the shared integer state:
 * 0 for the calendar option and 1 for the list option. A button shows as selected only while the
 * state holds its own index, so any other value leaves both unselected. Both buttons take equal
 * width through weight(1f).
 */
package com.elronex.app.ui.partner

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.heightIn
import androidx.compose.material3.SegmentedButton
import androidx.compose.material3.SegmentedButtonDefaults
import androidx.compose.material3.SingleChoiceSegmentedButtonRowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.elronex.app.R
import com.elronex.app.ui.theme.iosSegmentedButtonColors

@Composable
internal fun SingleChoiceSegmentedButtonRowScope.ModeSegmentButtonsContent(
    mode: MutableIntState,
) {
    // itemShape receives this button's position, index 0, and the total count of 2, which lets it
    // give the first segment its outer corner shape.
    SegmentedButton(
        selected = mode.intValue == 0,
        onClick = { mode.intValue = 0 },
        shape = SegmentedButtonDefaults.itemShape(index = 0, count = 2),
        modifier = Modifier.weight(1f).heightIn(min = 44.dp),
        colors = iosSegmentedButtonColors(),
        border = BorderStroke(0.dp, Color.Transparent),
        label = { Text(stringResource(R.string.partner_schedule_mode_calendar)) },
    )
    // If a third option is added, count must be raised to 3 in every itemShape call, or the
    // segments' corner shapes will no longer match.
    SegmentedButton(
        selected = mode.intValue == 1,
        onClick = { mode.intValue = 1 },
        shape = SegmentedButtonDefaults.itemShape(index = 1, count = 2),
        modifier = Modifier.weight(1f).heightIn(min = 44.dp),
        colors = iosSegmentedButtonColors(),
        border = BorderStroke(0.dp, Color.Transparent),
        label = { Text(stringResource(R.string.partner_schedule_mode_list)) },
    )
}
