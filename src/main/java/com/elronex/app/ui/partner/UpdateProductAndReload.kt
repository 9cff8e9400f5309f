/*
 * Applies the edited fields to the selected product, saves it, refreshes the product list and
 * closes the editor.
 */
package com.elronex.app.ui.partner

import androidx.compose.runtime.MutableState
import com.elronex.app.data.ShopSellRepository
import com.elronex.app.data.remote.dto.ShopProductLocal

/**
 * Updates an existing product, reloads the list, and dismisses the editor.
 */
internal suspend fun updateProductAndReload(
    repo: ShopSellRepository,
    selected: ShopProductLocal,
    name: String,
    price: Double,
    stock: Int,
    status: String,
    sid: String,
    productsState: MutableState<List<ShopProductLocal>>,
    productEditor: MutableState<ShopProductLocal?>,
) {
    // copy leaves every other field of selected as it was, so only name, price, stock and status
    // change.
    val local = selected.copy(name = name, price = price, stock = stock, status = status)
    repo.upsertProduct(local)
    val products = repo.loadProducts(sid)
    // Sorted by updatedAt, descending, matching the create and toggle paths.
    productsState.value = products.sortedByDescending { it.updatedAt }
    // Clearing the editor happens last, so an exception from either repository call leaves it
    // open.
    productEditor.value = null
}
