/*
 * Draws a full-width tappable row with a primary-tinted add icon followed by a label in the same
 * color. The row's only behavior is setting the shared showItemSheet flag to true; nothing here
 * sets it back to false, so showing and dismissing the sheet is left to whoever holds that state.
 */
package com.elronex.app.ui.profile

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.AddCircleOutline
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.elronex.app.R

internal class AddGearItemRowContent(private val showItemSheet: MutableState<Boolean>) {
    @Composable
    operator fun invoke() {
        // Remembered without keys, so the lambda built on first composition is reused on every
        // recomposition and stays bound to the showItemSheet seen at that time.
        val onClick = remember { { showItemSheet.value = true } }
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clickable(onClick = onClick)
                .padding(horizontal = 16.dp, vertical = 12.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // A null description marks the icon as decorative, leaving the text label as the row's
            // readable content.
            Icon(
                Icons.Outlined.AddCircleOutline,
                contentDescription = null,
                modifier = Modifier.size(22.dp),
                tint = MaterialTheme.colorScheme.primary,
            )
            Spacer(Modifier.width(10.dp))
            Text(
                stringResource(R.string.ui_profile_add_gear_item),
                color = MaterialTheme.colorScheme.primary,
                style = MaterialTheme.typography.bodyLarge,
            )
        }
    }
}
