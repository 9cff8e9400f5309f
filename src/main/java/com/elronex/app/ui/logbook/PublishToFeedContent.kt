/*
 * Draws a label-and-switch row that toggles a Boolean state owned by the caller. The row click and
 * the switch both write that same state, so the switch always shows whichever change came last.
 */
package com.elronex.app.ui.logbook

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.elronex.app.R

/**
 * "Publish to feed" toggle row of the add-dive-log form; tapping anywhere on the row flips the switch.
 */
@Composable
internal fun ColumnScope.PublishToFeedContent(
    publishToFeed: MutableState<Boolean>,
) {
    // A row tap inverts the current value, so false becomes true. The interaction source is
    // remembered across recompositions, and the null indication means the row draws no ripple.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null,
                onClick = { publishToFeed.value = !publishToFeed.value },
            ),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = stringResource(R.string.logbook_publish_to_feed),
            style = MaterialTheme.typography.bodyLarge,
        )
        // The switch stores the checked value it reports instead of inverting, so a tap on it sets
        // the state directly.
        Switch(
            checked = publishToFeed.value,
            onCheckedChange = { publishToFeed.value = it },
        )
    }
}
