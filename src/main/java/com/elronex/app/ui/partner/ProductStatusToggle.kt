/*
 * Flips a product between archived and active, saves the changed copy, and refreshes the product
 * list.
 */
package com.elronex.app.ui.partner

import androidx.compose.runtime.MutableState
import com.elronex.app.data.ShopSellRepository
import com.elronex.app.data.remote.dto.ShopProductLocal

/**
 * Toggles product status (active ↔ archived), persists it, and reloads.
 */
internal suspend fun productStatusToggle(
    p: ShopProductLocal,
    repo: ShopSellRepository,
    sid: String,
    productsState: MutableState<List<ShopProductLocal>>,
) {
    // The match ignores case, so "Archived" becomes "active"; any other status, such as "draft",
    // becomes "archived".
    val local = if (p.status.equals("archived", true)) p.copy(status = "active")
                else p.copy(status = "archived")
    repo.upsertProduct(local)
    val products = repo.loadProducts(sid)
    // Sorted by updatedAt, descending, so the latest change appears first.
    productsState.value = products.sortedByDescending { it.updatedAt }
}
