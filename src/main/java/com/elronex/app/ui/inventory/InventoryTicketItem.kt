/*
 * Renders one maintenance ticket as a clickable card in a lazy list, showing its title, its
 * priority and status, its creation time, an optional description and a short preview of its
 * timeline events. InventoryTicketItem holds the ticket list and the NavController, and invoke
 * picks the ticket by index. ticketClickAction builds the lambda that opens that ticket's detail
 * route.
 */
package com.elronex.app.ui.inventory

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController

import com.elronex.app.R
import com.elronex.app.data.remote.dto.MaintenanceTicketLocal
import com.elronex.app.ui.navigation.InnerRoutes

/**
 * Returns a lambda instead of navigating directly, so the card can keep one remembered click
 * handler.
 */
fun ticketClickAction(innerNav: NavController, ticket: MaintenanceTicketLocal): () -> Unit =
    { innerNav.navigate(InnerRoutes.inventoryTicketDetail(ticket.id)) }

class InventoryTicketItem(
  private val items: List<MaintenanceTicketLocal>,
  private val innerNav: NavController,
) {
  @Composable
  fun invoke(scope: LazyItemScope, index: Int) {
    // The index must lie within items, or the lookup throws.
    val t = items[index]
    // Keyed on both the controller and the ticket, so a new lambda is built only when either of
    // them changes.
    val onClick = remember(innerNav, t) { ticketClickAction(innerNav, t) }
    Card(
      modifier = Modifier.clickable(onClick = onClick),
      elevation = CardDefaults.cardElevation(defaultElevation = 1.dp),
    ) {
      Column(Modifier.fillMaxWidth().padding(12.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Text(t.title, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleSmall)
        Text(
          "${ticketPriorityLabel(t.priority)} • ${ticketStatusLabel(t.status)}",
          style = MaterialTheme.typography.bodySmall,
        )
        Text(
          stringResource(R.string.inventory_created_at_line, t.createdAt),
          style = MaterialTheme.typography.bodySmall,
          color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        // A null or blank description adds no line at all, rather than an empty one.
        t.description?.takeIf { it.isNotBlank() }?.let { desc ->
          Text(
            desc,
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
          )
        }
        // The count covers every event while the list below it shows at most two; with five
        // events, for example, the label reports 5 and only the two with the latest at values
        // follow.
        if (t.events.isNotEmpty()) {
          Text(
            stringResource(R.string.inventory_ticket_timeline_preview_count, t.events.size),
            style = MaterialTheme.typography.labelSmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
          )
          // Preview only the two most recent events
          t.events.sortedByDescending { it.at }.take(2).forEach { ev ->
            Text(
              "• ${ticketEventLabel(ev.type)} — ${ev.at}",
              style = MaterialTheme.typography.labelSmall,
              color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            // Each previewed event's note sits under its label line in the outline colour and is
            // skipped when null or blank.
            ev.note?.takeIf { it.isNotBlank() }?.let { note ->
              Text(
                note,
                style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.outline,
              )
            }
          }
        }
      }
    }
  }
}
