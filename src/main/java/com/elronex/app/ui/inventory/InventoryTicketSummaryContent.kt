/*
 * Lays out one maintenance ticket as a padded, evenly spaced column. The title, the status and
 * priority line and the created-at line always appear. The description, checklist and signer lines
 * appear only when they hold content. It is a ColumnScope extension, so it can only be called
 * inside a Column, yet it places everything in its own nested Column.
 */
package com.elronex.app.ui.inventory

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.elronex.app.R
import com.elronex.app.data.remote.dto.MaintenanceTicketLocal

@Composable
internal fun ColumnScope.InventoryTicketSummaryContent(current: MaintenanceTicketLocal) {
    Column(
        Modifier
            .fillMaxWidth()
            .padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        Text(current.title, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleMedium)
        // The status and priority labels are joined by a bullet, giving one line of the form
        // "status • priority".
        Text(
            "${ticketStatusLabel(current.status)} • ${ticketPriorityLabel(current.priority)}",
            style = MaterialTheme.typography.bodySmall,
        )
        // createdAt goes into the format string exactly as stored, with no date parsing or
        // reformatting here.
        Text(
            stringResource(R.string.inventory_created_at_line, current.createdAt),
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        // A description that is null, empty or only whitespace is skipped entirely.
        current.description?.takeIf { it.isNotBlank() }?.let {
            Text(it, style = MaterialTheme.typography.bodySmall)
        }
        // An empty checklist hides the section header as well, so no title appears without
        // entries. Each entry is shown on its own bulleted line.
        if (current.checklist.isNotEmpty()) {
            Text(
                stringResource(R.string.inventory_ticket_checklist_title),
                style = MaterialTheme.typography.labelLarge,
                fontWeight = FontWeight.SemiBold,
            )
            current.checklist.forEach { item ->
                Text("• $item", style = MaterialTheme.typography.bodySmall)
            }
        }
        // The signer line is left out when signedBy is null or blank.
        if (!current.signedBy.isNullOrBlank()) {
            Text(
                stringResource(R.string.inventory_ticket_signed_by_line, current.signedBy),
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
    }
}
