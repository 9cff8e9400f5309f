/*
 * Renders the maintenance list's filter header as a lazy-list item: one horizontally scrolling
 * chip row per filter writes a key ("all" or a status or priority value) into the shared
 * MutableState holders, a reset button appears while either filter is narrowed, and a summary line
 * shows status counts. The class never filters tickets itself; it only reads the states to mark
 * chips and counts whatever list it was given. Reading each state's value during composition is
 * what makes a chip click redraw the selection.
 */
package com.elronex.app.ui.inventory

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.elronex.app.R
import com.elronex.app.data.remote.dto.MaintenanceTicketLocal

/**
 * The two MutableState holders are owned by the caller and written here; the status keys they hold
 * are the same strings the counts below compare against.
 */
internal class InventoryMaintenanceFilters(
    private val filteredTickets: List<MaintenanceTicketLocal>,
    private val statusFilter: MutableState<String>,
    private val priorityFilter: MutableState<String>,
) {
    @Composable
    fun LazyItemScope.Content() {
        // Filters
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .horizontalScroll(rememberScrollState()),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top
        ) {
            // Each key both decides whether its chip is selected and picks its label; the else
            // branch shows the raw key and is reached only if a key is added without a label case.
            listOf("all", "open", "in_progress", "completed").forEach { s ->
                FilterChip(
                    selected = statusFilter.value == s,
                    onClick = { statusFilter.value = s },
                    label = {
                        Text(
                            when (s) {
                                "all" -> stringResource(R.string.inventory_ticket_filter_all)
                                "open" -> stringResource(R.string.inventory_ticket_status_open)
                                "in_progress" -> stringResource(R.string.inventory_ticket_status_in_progress)
                                "completed" -> stringResource(R.string.inventory_ticket_status_completed)
                                else -> s
                            }
                        )
                    }
                )
            }
        }
        
        // Each row calls rememberScrollState separately, so scrolling the priority chips leaves
        // the status row where it is.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .horizontalScroll(rememberScrollState()),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top
        ) {
            // The priority "all" chip sits outside the loop so it can use a priority-specific
            // label instead of the status row's "all" text.
            FilterChip(
                selected = priorityFilter.value == "all",
                onClick = { priorityFilter.value = "all" },
                label = { Text(stringResource(R.string.inventory_maintenance_filter_priority_all)) }
            )
            listOf("low", "medium", "high").forEach { p ->
                FilterChip(
                    selected = priorityFilter.value == p,
                    onClick = { priorityFilter.value = p },
                    label = {
                        Text(
                            when (p) {
                                "low" -> stringResource(R.string.inventory_ticket_priority_low)
                                "medium" -> stringResource(R.string.inventory_ticket_priority_medium)
                                "high" -> stringResource(R.string.inventory_ticket_priority_high)
                                else -> p
                            }
                        )
                    }
                )
            }
        }
        
        Spacer(modifier = Modifier.height(8.dp))
        
        // Shown while either filter differs from "all"; for example status "open" with priority
        // "all" shows it, and both at "all" hides it.
        if(statusFilter.value != "all" || priorityFilter.value != "all") {
            // Both writes happen in one click handler, so the button disappears once both states
            // read "all".
            TextButton(onClick = { statusFilter.value = "all"; priorityFilter.value = "all" }, modifier = Modifier.fillMaxWidth()) {
                Text(stringResource(R.string.inventory_reset_filters))
            }
        }
        
        // Counts come from filteredTickets as passed in; for statuses open, open, completed the
        // summary gets 3, 2, 0 and 1, and any other status counts only toward the total.
        val open = filteredTickets.count { it.status == "open" }
        val inProgress = filteredTickets.count { it.status == "in_progress" }
        val completed = filteredTickets.count { it.status == "completed" }
        // The format arguments are positional: total, open, in progress, completed.
        Text(
            stringResource(
                R.string.inventory_maintenance_kpi,
                filteredTickets.size,
                open,
                inProgress,
                completed
            ),
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant
        )
    }
}
