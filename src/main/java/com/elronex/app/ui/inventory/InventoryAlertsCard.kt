/*
 * Renders an alerts card for the inventory dashboard as one lazy list item. The card shows a
 * title, then one error-coloured line for each counter that is above zero. Both counters are fixed
 * when the object is built, so a new instance is needed to show new values. Each time invoke
 * composes, it reads the counters again.
 */
package com.elronex.app.ui.inventory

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
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.elronex.app.R

internal class InventoryAlertsCard(
  private val highOpenTickets: Int,
  private val issuedWithoutDue: Int,
) {
  @Composable
  operator fun invoke(scope: LazyItemScope) {
    Card(elevation = CardDefaults.cardElevation(defaultElevation = 1.dp)) {
      Column(
          modifier = Modifier.fillMaxWidth().padding(12.dp),
          verticalArrangement = Arrangement.spacedBy(6.dp),
      ) {
        Text(
            stringResource(R.string.inventory_dashboard_alerts_title),
            style = MaterialTheme.typography.titleSmall,
            fontWeight = FontWeight.SemiBold,
        )
        // A zero or negative count skips this line, so with both counters at 0 the card shows only
        // its title.
        if (highOpenTickets > 0) {
          // The count is the format argument of the string resource, so a value of 3 appears as 3
          // in the message.
          Text(
              stringResource(
                  R.string.inventory_dashboard_alert_high_tickets,
                  highOpenTickets,
              ),
              color = MaterialTheme.colorScheme.error,
              style = MaterialTheme.typography.bodySmall,
          )
        }
        // This check is separate from the one above, so either line, both or neither may show.
        if (issuedWithoutDue > 0) {
          Text(
              stringResource(R.string.inventory_dashboard_alert_no_due, issuedWithoutDue),
              color = MaterialTheme.colorScheme.error,
              style = MaterialTheme.typography.bodySmall,
          )
        }
      }
    }
  }
}
