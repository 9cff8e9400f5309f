package com.elronex.app.ui.inventory

import com.elronex.app.data.remote.dto.InventoryItemLocal

/**
 * Unlike the other actions, this forwards only the item's id, not the item.
 */
class CheckInAction(private val onCheckIn: (String) -> Unit, private val item: InventoryItemLocal) : () -> Unit {

    override fun invoke() {
        onCheckIn.invoke(item.id)
    }
}
