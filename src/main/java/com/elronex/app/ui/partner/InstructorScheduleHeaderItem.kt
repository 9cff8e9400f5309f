/*
 * Draws the schedule header as a lazy-list item: a row holding a title and a refresh icon button,
 * then a muted subtitle line. The view model is used only to call refresh when the button is
 * tapped. From the UI state it reads only the loading flag, and it reads that through the State
 * object during composition. Because of that, a change in loading recomposes this item and turns
 * the button on or off.
 */
package com.elronex.app.ui.partner

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.elronex.app.R

@Composable
internal fun LazyItemScope.InstructorScheduleHeaderItem(
    vm: InstructorScheduleViewModel,
    state: State<InstructorScheduleUiState>,
) {
    // SpaceBetween puts the title at the start and the refresh button at the end, and
    // CenterVertically lines up their centres even though their heights differ.
    Row(
        Modifier.fillMaxWidth(),
        Arrangement.SpaceBetween,
        Alignment.CenterVertically
    ) {
        Text(
            text = stringResource(R.string.partner_schedule_title),
            style = MaterialTheme.typography.headlineSmall,
            fontWeight = FontWeight.SemiBold,
        )
        // Refresh is disabled while a load is running.
        IconButton(
            onClick = { vm.refresh() },
            enabled = !state.value.loading,
        ) {
            Icon(
                Icons.Filled.Refresh,
                contentDescription = null,
                modifier = Modifier,
            )
        }
    }
    Text(
        text = stringResource(R.string.partner_schedule_subtitle),
        modifier = Modifier.padding(top = 4.dp, bottom = 8.dp),
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.bodyMedium,
    )
}
