/*
 * Shows the item section of a ticket screen as a raised card in a lazy list item, passing the item
 * state and navigation controller unchanged to InventoryTicketDetailContent.
 */
package com.elronex.app.ui.inventory

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.elronex.app.data.remote.dto.InventoryItemLocal

internal class InventoryTicketDetailCard(
    private val itemState: MutableState<InventoryItemLocal?>,
    private val innerNav: NavController,
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        Card(
            elevation = CardDefaults.cardElevation(defaultElevation = 1.dp),
        ) {
            with(
                InventoryTicketDetailContent(
                    itemState = itemState,
                    innerNav = innerNav,
                )
            ) {
                // this@Card is the card content's ColumnScope, the receiver that the content's
                // invoke extension requires.
                this@Card.invoke()
            }
        }
    }
}
