/*
 * Renders a full-width tappable row with a primary-tinted add icon and the localized add-gear-item
 * label. Tapping it only sets the shared showItemSheet flag to true, so the caller can open its
 * item sheet. Nothing here sets the flag back to false.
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
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.elronex.app.R

@Composable
internal fun GearProfileDetailAddItemContent(
    showItemSheet: MutableState<Boolean>,
) {
    // clickable comes before padding in the modifier chain, so the 16 by 12 dp padding is part of
    // the tap target.
    Row(
        Modifier
            .fillMaxWidth()
            .clickable { showItemSheet.value = true }
            .padding(horizontal = 16.dp, vertical = 12.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The icon has no content description because the text next to it already names the
        // action.
        Icon(
            Icons.Outlined.AddCircleOutline,
            contentDescription = null,
            Modifier.size(22.dp),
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
