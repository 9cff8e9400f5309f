/*
 * Binds an inventory item to a checkout callback, called with that item when invoked.
 */
package com.elronex.app.ui.inventory

import com.elronex.app.data.remote.dto.InventoryItemLocal

class CheckoutAction(private val onCheckout: (InventoryItemLocal) -> Unit, private val item: InventoryItemLocal) : () -> Unit {

    override fun invoke() {
        onCheckout(item)
    }
}
