/*
 * Binds an inventory item to a maintenance callback, called with that item when invoked.
 */
package com.elronex.app.ui.inventory

import com.elronex.app.data.remote.dto.InventoryItemLocal

class MaintenanceAction(private val onMaintenance: (InventoryItemLocal) -> Unit, private val item: InventoryItemLocal) : () -> Unit {

    override fun invoke() {
        onMaintenance(item)
    }
}
