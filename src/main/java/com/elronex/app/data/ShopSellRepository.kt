/*
 * Keeps every shop's products and orders as two JSON lists in TokenStore. Loads filter by shop id,
 * and every write reads the whole list, replaces the row with a matching id and writes it all
 * back.
 */
package com.elronex.app.data

import com.elronex.app.AppGraph
import com.elronex.app.data.remote.dto.ShopOrderLocal
import com.elronex.app.data.remote.dto.ShopProductLocal
import com.google.gson.reflect.TypeToken
import java.util.UUID

/** A shop's products and orders, kept on the device only (SHOP_PRODUCTS_JSON, SHOP_ORDERS_JSON): the local ledger. */
class ShopSellRepository(private val graph: AppGraph) {
    private suspend fun allProducts(): List<ShopProductLocal> = graph.tokenStore.getShopProductsJson()?.let {
        graph.gson.fromJson<List<ShopProductLocal>>(it, object : TypeToken<List<ShopProductLocal>>() {}.type)
    }.orEmpty()

    private suspend fun allOrders(): List<ShopOrderLocal> = graph.tokenStore.getShopOrdersJson()?.let {
        graph.gson.fromJson<List<ShopOrderLocal>>(it, object : TypeToken<List<ShopOrderLocal>>() {}.type)
    }.orEmpty()

    suspend fun loadProducts(sid: String): List<ShopProductLocal> = allProducts().filter { it.shopId == sid }

    suspend fun loadOrders(sid: String): List<ShopOrderLocal> = allOrders().filter { it.shopId == sid }

    /**
     * A random UUID id means create always adds a new product.
     */
    suspend fun createProduct(sid: String, name: String, price: Double, stock: Int, status: String) =
        upsertProduct(ShopProductLocal(UUID.randomUUID().toString(), sid, name, price, stock, status))

    /** Adds the product or replaces the one with its id, stamping updatedAt. */
    suspend fun upsertProduct(p: ShopProductLocal) {
        // The old row is removed and the stamped copy appended, so an edited product moves to the
        // end of the stored list.
        val stamped = p.copy(updatedAt = System.currentTimeMillis())
        graph.tokenStore.setShopProductsJson(graph.gson.toJson(allProducts().filter { it.id != p.id } + stamped))
    }

    /**
     * The order gets a random UUID id and the current time.
     */
    suspend fun createOrder(sid: String, customer: String, itemCount: Int, total: Double, status: String) =
        upsertOrder(ShopOrderLocal(UUID.randomUUID().toString(), sid, customer, itemCount, total, status, System.currentTimeMillis()))

    /** Adds the order or replaces the one with its id. */
    suspend fun upsertOrder(o: ShopOrderLocal) {
        // No timestamp is added; the order is stored as given and, like a product, moves to the
        // end.
        graph.tokenStore.setShopOrdersJson(graph.gson.toJson(allOrders().filter { it.id != o.id } + o))
    }
}
