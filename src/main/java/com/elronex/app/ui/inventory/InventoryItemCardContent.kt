/*
 * Renders one inventory item as a column of text lines followed by a row of action buttons,
 * reading only from the item passed in at construction. Optional fields appear only when they are
 * non-null and non-blank. The checkout details (issued-to name, due date, handed-off-by) appear
 * only while the status string equals "issued". The four callbacks are never called directly here;
 * each is wrapped with the item into an action object that the matching button uses as its click
 * handler.
 */
package com.elronex.app.ui.inventory

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.elronex.app.R
import com.elronex.app.data.remote.dto.InventoryItemLocal

class InventoryItemCardContent(
    private val item: InventoryItemLocal,
    private val onEdit: (InventoryItemLocal) -> Unit,
    private val onCheckIn: (String) -> Unit,
    private val onCheckout: (InventoryItemLocal) -> Unit,
    private val onMaintenance: (InventoryItemLocal) -> Unit,
) {
    @Composable
    operator fun invoke(card: ColumnScope) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(12.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            Text(text = item.name, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleMedium)
            // The summary line joins the category, the status label and the condition label with a
            // bullet separator, giving "category • status label • condition label"; the two labels
            // come from inventoryStatusLabel and inventoryConditionLabel.
            Text(
                text = item.category +
                    " \u2022 " + inventoryStatusLabel(item.status) +
                    " \u2022 " + inventoryConditionLabel(item.condition),
                style = MaterialTheme.typography.bodySmall,
            )
            // takeIf drops blank strings as well as null, so a size of "" or "  " shows no row
            // rather than an empty labelled line.
            item.size?.takeIf { it.isNotBlank() }?.let {
                Text(
                    text = "${stringResource(R.string.inventory_field_size)}: $it",
                    style = MaterialTheme.typography.bodySmall,
                )
            }
            item.location?.takeIf { it.isNotBlank() }?.let {
                Text(text = it, style = MaterialTheme.typography.bodySmall)
            }
            // Status is compared as a raw string, so only the exact lowercase value "issued" shows
            // these checkout lines and the Check in button; any other status or casing hides them.
            if (item.status == "issued") {
                item.issuedToName?.takeIf { n -> n.isNotBlank() }?.let {
                    Text(
                        text = stringResource(R.string.inventory_issued_to_line, it),
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
                // The due value is shown exactly as stored, with no date parsing or formatting
                // applied here.
                item.dueAt?.takeIf { it.isNotBlank() }?.let {
                    Text(
                        text = stringResource(R.string.inventory_due_at_line, it),
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
                item.checkoutHandedOffBy?.takeIf { it.isNotBlank() }?.let {
                    Text(
                        text = stringResource(R.string.inventory_checkout_handed_off_line, it),
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
            }
            // Edit and Maintenance always appear, and exactly one of Check in or Check out sits
            // between them, so the row always holds three buttons.
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // Button captions are literal strings, unlike the field lines above, which are
                // built from string resources.
                TextButton(onClick = EditAction(onEdit, item)) { Text("Edit") }
                // Issued items can be checked back in; all others can be checked out
                if (item.status == "issued") {
                    TextButton(onClick = CheckInAction(onCheckIn, item)) { Text("Check in") }
                } else {
                    TextButton(onClick = CheckoutAction(onCheckout, item)) { Text("Check out") }
                }
                TextButton(onClick = MaintenanceAction(onMaintenance, item)) { Text("Maintenance") }
            }
        }
    }
}
