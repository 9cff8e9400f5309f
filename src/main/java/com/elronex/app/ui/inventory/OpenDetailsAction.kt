/*
 * Binds an inventory item to a details callback, called with that item when invoked.
 */
package com.elronex.app.ui.inventory

import com.elronex.app.data.remote.dto.InventoryItemLocal

class OpenDetailsAction(private val onOpenDetails: (InventoryItemLocal) -> Unit, private val item: InventoryItemLocal) : () -> Unit {

    override fun invoke() {
        onOpenDetails(item)
    }
}
