/*
 * Shows the admin tab order as a list: one row per key from visibleTabOrder(adminMap), each with
 * its label and up and down buttons. The buttons launch moveTabUp or moveTabDown in the caller's
 * scope, passing the whole order list and the row's index as they were when the list was drawn.
 */
package com.elronex.app.ui.admin

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DragHandle
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.elronex.app.data.AuthRepository
import com.elronex.app.ui.main.SessionViewModel
import com.elronex.app.ui.main.adminTabLabel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
internal fun AdminPanelTabRow(
    adminMap: Map<String, Any?>,
    scope: CoroutineScope,
    repository: AuthRepository,
    model: SessionViewModel,
) {
    // Positions in this list decide both which buttons are enabled and which index the move
    // helpers receive.
    val order = visibleTabOrder(adminMap)
    order.forEachIndexed { index, key ->
        if (index > 0) {
            // Dividers go only between rows, never above the first.
            HorizontalDivider(
                color = MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.4f),
            )
        }
        Row(
            Modifier
                .fillMaxWidth()
                .padding(horizontal = 2.dp, vertical = 2.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start,
        ) {
            Text(
                adminTabLabel(key),
                Modifier.weight(1f),
                style = MaterialTheme.typography.bodyLarge,
            )
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start,
            ) {
                IconButton(
                    onClick = {
                        if (index != 0) {
                            scope.launch { moveTabUp(order, index, repository, model) }
                        }
                    },
                    enabled = index > 0,
                ) {
                    MoveUpIcon()
                }
                IconButton(
                    onClick = {
                        if (index < order.lastIndex) {
                            scope.launch { moveTabDown(order, index, repository, model) }
                        }
                    },
                    enabled = index < order.lastIndex,
                ) {
                    MoveDownIcon()
                }
                // Has no content description and no click handling here.
                Icon(
                    Icons.Filled.DragHandle,
                    contentDescription = null,
                    tint = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        }
    }
}
