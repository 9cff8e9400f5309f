package com.elronex.app.ui.inventory

import com.elronex.app.data.remote.dto.InventoryItemLocal

/**
 * Unlike the other actions, this forwards only the item's id, not the item.
 */
class CheckInAction(private val onCheckIn: (String) -> Unit, private val item: InventoryItemLocal) : () -> Unit {

    /** Check-in callback bound to the view model; passes the code to checkin unchanged, with no trimming or empty check here. */
    constructor(vm: InventoryViewModel, item: InventoryItemLocal) : this({ code -> vm.checkin(code) }, item)

    override fun invoke() {
        onCheckIn(item.id)
    }
}
