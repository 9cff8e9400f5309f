/*
 * Renders a scrollable row of status filter chips that share a MutableState<String> with the
 * caller. A chip is selected when the state equals its key, and tapping it writes its key there.
 * Exactly one chip is selected whenever the state holds a listed key, and none when it holds any
 * other value.
 */
package com.elronex.app.ui.admin

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.FilterChip
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** Horizontally scrollable row of status filter chips. */
internal class BookingStatusFilterRow(
    private val statusFilter: MutableState<String>,
) {
    @Composable
    fun Content() {
        // Key order sets chip order. Each key must have a case in BookingStatusChipLabel, or its chip
        // shows the cancelled label.
        val options = listOf("all", "pending", "confirmed", "completed", "cancelled")
        // horizontalScroll keeps the chips reachable on narrow screens, and the remembered scroll
        // state keeps the offset across recompositions.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .horizontalScroll(rememberScrollState()),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            for (key in options) {
                FilterChip(
                    selected = statusFilter.value == key,
                    onClick = { statusFilter.value = key },
                    label = { BookingStatusChipLabel(key).Content() },
                )
            }
        }
    }
}
