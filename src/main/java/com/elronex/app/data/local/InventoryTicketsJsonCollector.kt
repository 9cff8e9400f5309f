/*
 * Forwards each snapshot's INVENTORY_TICKETS_JSON value unparsed, null when unset; a change to any
 * other key re-emits it unchanged.
 */
package com.elronex.app.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

internal class InventoryTicketsJsonCollector(
    private val collector: FlowCollector<String?>,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        collector.emit(value[TokenStore.Keys.INVENTORY_TICKETS_JSON])
    }
}
