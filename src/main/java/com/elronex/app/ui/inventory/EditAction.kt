/*
 * Binds an inventory item to an edit callback, called with that item when invoked.
 */
package com.elronex.app.ui.inventory

import com.elronex.app.data.remote.dto.InventoryItemLocal

class EditAction(private val onEdit: (InventoryItemLocal) -> Unit, private val item: InventoryItemLocal) : () -> Unit {

    override fun invoke() {
        onEdit(item)
    }
}
