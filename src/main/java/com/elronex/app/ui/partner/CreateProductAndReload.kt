/*
 * Saves a new product, then refreshes the shared product list with the most recently updated
 * products first, and closes the creation UI.
 */
package com.elronex.app.ui.partner

import androidx.compose.runtime.MutableState
import com.elronex.app.data.ShopSellRepository
import com.elronex.app.data.remote.dto.ShopProductLocal

/**
 * Creates a new product, reloads the list, and hides the product creation UI.
 */
internal suspend fun createProductAndReload(
    repo: ShopSellRepository,
    sid: String,
    name: String,
    price: Double,
    stock: Int,
    status: String,
    productsState: MutableState<List<ShopProductLocal>>,
    showCreateProduct: MutableState<Boolean>,
) {
    repo.createProduct(sid, name, price, stock, status)
    // Reloading from the repository, rather than appending locally, shows exactly what was stored.
    val products = repo.loadProducts(sid)
    productsState.value = products.sortedByDescending { it.updatedAt }
    // Skipped if either call throws, so a failed save keeps the form visible.
    showCreateProduct.value = false
}
