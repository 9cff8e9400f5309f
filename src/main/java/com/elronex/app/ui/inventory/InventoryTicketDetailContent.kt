/*
 * Lays out the inventory item linked to a maintenance ticket: a section heading, then either a
 * not-found message or the item's name, its category and status line, and a button that opens the
 * item's detail route. Because itemState.value is read during composition, changing that state
 * recomposes the section, so it switches branches when the item is set or cleared.
 */
package com.elronex.app.ui.inventory

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.elronex.app.R
import com.elronex.app.data.remote.dto.InventoryItemLocal
import com.elronex.app.ui.navigation.InnerRoutes

internal class InventoryTicketDetailContent(
    private val itemState: MutableState<InventoryItemLocal?>,
    private val innerNav: NavController,
) {
    @Composable
    operator fun ColumnScope.invoke() {
        // The inner Column, not the receiving ColumnScope, supplies the padding and the 6 dp gap
        // between rows.
        Column(
            modifier = Modifier.fillMaxWidth().padding(12.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            Text(
                stringResource(R.string.inventory_ticket_item_section),
                style = MaterialTheme.typography.titleSmall,
                fontWeight = FontWeight.SemiBold,
            )
            // Reading the state once into a local gives the null check and the fields below the
            // same value and lets the smart cast to non-null apply.
            val local = itemState.value
            if (local == null) {
                Text(
                    stringResource(R.string.inventory_item_not_found),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
            } else {
                Text(local.name, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.bodyMedium)
                Text(
                    "${local.category} • ${inventoryStatusLabel(local.status)}",
                    style = MaterialTheme.typography.bodySmall,
                )
                // The route is built from the id of the item shown in this composition.
                TextButton(
                    onClick = { innerNav.navigate(InnerRoutes.inventoryItemDetail(local.id)) },
                ) {
                    Text(stringResource(R.string.inventory_open_item))
                }
            }
        }
    }
}
