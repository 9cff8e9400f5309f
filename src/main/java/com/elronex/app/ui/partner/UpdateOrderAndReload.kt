/*
 * Applies the edited fields to the selected order, saves it, refreshes the order list and closes
 * the editor.
 */
package com.elronex.app.ui.partner

import androidx.compose.runtime.MutableState
import com.elronex.app.data.ShopSellRepository
import com.elronex.app.data.remote.dto.ShopOrderLocal

/**
 * Updates an existing order, reloads the list, and dismisses the editor.
 */
internal suspend fun updateOrderAndReload(
    repo: ShopSellRepository,
    selected: ShopOrderLocal,
    customer: String,
    itemCount: Int,
    total: Double,
    status: String,
    sid: String,
    ordersState: MutableState<List<ShopOrderLocal>>,
    orderEditor: MutableState<ShopOrderLocal?>,
) {
    // copy keeps every other field of selected unchanged, so only these four values differ from
    // the original.
    val local = selected.copy(customer = customer, itemCount = itemCount, total = total, status = status)
    repo.upsertOrder(local)
    val orders = repo.loadOrders(sid)
    // The order stays sorted by createdAt, descending, matching the order used after creating an
    // order.
    ordersState.value = orders.sortedByDescending { it.createdAt }
    // A null editor value closes the editor, but only after the save and reload have succeeded.
    orderEditor.value = null
}
