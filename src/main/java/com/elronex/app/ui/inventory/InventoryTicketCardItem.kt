package com.elronex.app.ui.inventory

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import com.elronex.app.data.remote.dto.MaintenanceTicketLocal

internal class InventoryTicketCardItem(
    private val current: MaintenanceTicketLocal,
) {
    /**
     * Declared as an extension on LazyItemScope, so this card can only be drawn from inside a lazy
     * list item.
     */
    @Composable
    operator fun LazyItemScope.invoke() {
        Card(
            elevation = CardDefaults.cardElevation(defaultElevation = 1.dp),
        ) {
            // The card is only a raised frame; all ticket fields are laid out by
            // InventoryTicketSummaryContent.
            InventoryTicketSummaryContent(current = current)
        }
    }
}
