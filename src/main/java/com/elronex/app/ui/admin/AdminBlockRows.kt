/*
 * Renders one row per dashboard section key taken from adminMap, each row showing a label, up and
 * down buttons and a handle icon. Tapping a button launches moveSectionUp or moveSectionDown in
 * the caller's scope, passing the full key list and the row's index, so the reorder runs outside
 * composition. The displayed order depends only on adminMap, so a move becomes visible once the
 * caller recomposes with an updated map.
 */
package com.elronex.app.ui.admin

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDownward
import androidx.compose.material.icons.filled.ArrowUpward
import androidx.compose.material.icons.filled.DragHandle
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.elronex.app.R
import com.elronex.app.data.AuthRepository
import com.elronex.app.data.remote.dto.UserDto
import com.elronex.app.ui.main.SessionViewModel

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
internal fun AdminBlockRows(
    adminMap: Map<String, Any?>,
    scope: CoroutineScope,
    authRepo: AuthRepository,
    user: UserDto,
    sessionVm: SessionViewModel,
) {
    // Recomputed on each recomposition; both click handlers capture this same list, so a move
    // works from the order that was on screen.
    val orderKeys = iosBlockOrderKeys(adminMap)
    orderKeys.forEachIndexed { index, key ->
        if (index > 0) {
            // Dividers go only between rows: index 0 gets none, so three keys give two dividers.
            HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.4f))
        }
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 8.dp, vertical = 6.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                text = if (key == "quick") {
                    stringResource(R.string.admin_home_quick_actions)
                } else {
                    stringResource(R.string.admin_home_calendar)
                },
                modifier = Modifier.weight(1f),
                style = MaterialTheme.typography.bodyLarge,
            )
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The enabled flag blocks taps on the first row, and the early return in onClick
                // also ignores index 0.
                IconButton(
                    onClick = {
                        if (index == 0) return@IconButton
                        scope.launch {
                            moveSectionUp(orderKeys, index, authRepo, user, sessionVm)
                        }
                    },
                    enabled = index > 0,
                ) {
                    Icon(Icons.Default.ArrowUpward, contentDescription = null)
                }
                // The last row cannot move down: with three keys, lastIndex is 2, so only indexes
                // 0 and 1 enable this button.
                IconButton(
                    onClick = {
                        if (index >= orderKeys.lastIndex) return@IconButton
                        scope.launch {
                            moveSectionDown(orderKeys, index, authRepo, user, sessionVm)
                        }
                    },
                    enabled = index < orderKeys.lastIndex,
                ) {
                    Icon(Icons.Default.ArrowDownward, contentDescription = null)
                }
                // The handle is only an icon with no gesture attached here, so reordering happens
                // only through the two buttons.
                Icon(Icons.Default.DragHandle, contentDescription = null, tint = MaterialTheme.colorScheme.onSurfaceVariant)
            }
        }
    }
}
