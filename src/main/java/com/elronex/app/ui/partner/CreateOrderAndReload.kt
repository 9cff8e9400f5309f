/*
 * Saves a new order through the repository, then refreshes the shared order list from a fresh load
 * and closes the creation UI.
 */
package com.elronex.app.ui.partner

import androidx.compose.runtime.MutableState
import com.elronex.app.data.ShopSellRepository
import com.elronex.app.data.remote.dto.ShopOrderLocal

/**
 * Creates a new order, reloads the list, and hides the order creation UI.
 */
internal suspend fun createOrderAndReload(
    repo: ShopSellRepository,
    sid: String,
    customer: String,
    itemCount: Int,
    total: Double,
    status: String,
    ordersState: MutableState<List<ShopOrderLocal>>,
    showCreateOrder: MutableState<Boolean>,
) {
    repo.createOrder(sid, customer, itemCount, total, status)
    val orders = repo.loadOrders(sid)
    // Newest orders come first because the list is sorted by createdAt, descending.
    ordersState.value = orders.sortedByDescending { it.createdAt }
    // Runs only if both repository calls return normally; an exception leaves the form open.
    showCreateOrder.value = false
}
