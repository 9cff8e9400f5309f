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
    ordersDelegate: MutableState<List<ShopOrderLocal>>,
    showCreateOrderDelegate: MutableState<Boolean>,
) {
    repo.createOrder(sid, customer, itemCount, total, status)
    val orders = repo.loadOrders(sid)
    // Orders sort by createdAt, newest first, while products sort by updatedAt.
    ordersDelegate.value = orders.sortedByDescending { it.createdAt }
    // Hidden only after create and reload succeed.
    showCreateOrderDelegate.value = false
}
