/*
 * Draws one summary row for a room price entry and sends edit and delete taps back to
 * CreateTripViewModel. The composable is an extension on ColumnScope, so it can only be called
 * from inside a Column-style parent such as a card's content. The text shows the room type above a
 * line that combines the count with the diving and non-diving prices. The row is held fixed per
 * instance, so each room row needs its own content object.
 */
package com.elronex.app.ui.trips

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.elronex.app.R

/**
 * Holds the view model that receives the taps and the single room row this instance shows; both
 * are fixed at construction.
 */
internal class RoomPriceRowCardContent(
    private val viewModel: CreateTripViewModel,
    private val roomPriceRow: TripRoomPriceRow,
) {
    @Composable
    operator fun ColumnScope.invoke() {
        Row(
            modifier = Modifier.padding(12.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The weight gives this text column all remaining width, which pushes the edit and
            // delete buttons to the end of the row.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                Text(
                    text = roomPriceRow.roomType,
                    style = MaterialTheme.typography.titleSmall,
                )
                // The arguments fill the resource's placeholders in order: for 2 rooms at 150
                // diving and 120 non-diving, the values 2, 150 and 120 go into the first, second
                // and third slots.
                Text(
                    text = stringResource(
                        R.string.trip_create_room_line,
                        roomPriceRow.roomCount,
                        roomPriceRow.divingPrice,
                        roomPriceRow.nonDivingPrice,
                    ),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
            // The whole row is handed over, so the edit draft can open with this row's current
            // values.
            TextButton(
                onClick = { viewModel.openEditRoomDraft(roomPriceRow) },
            ) {
                Text(text = stringResource(R.string.common_edit))
            }
            IconButton(
                onClick = { viewModel.removeRoomPrice(roomPriceRow.id) },
            ) {
                // The icon button has no visible label, so the content description gives screen
                // readers the delete text.
                Icon(
                    imageVector = Icons.Default.Delete,
                    contentDescription = stringResource(R.string.common_delete),
                )
            }
        }
    }
}
