package com.elronex.app.data.remote.dto

/** A product of the shop's local ledger (SHOP_PRODUCTS_JSON). */
data class ShopProductLocal(
    val id: String = "",
    val shopId: String = "",
    val name: String = "",
    val price: Double = 0.0,
    val stock: Int = 0,
    /** active, draft or archived. */
    val status: String = "active",
    /** Epoch millis. */
    val updatedAt: Long = 0L,
)

/** An order of the shop's local ledger (SHOP_ORDERS_JSON). */
data class ShopOrderLocal(
    val id: String = "",
    val shopId: String = "",
    val customer: String = "",
    val itemCount: Int = 0,
    val total: Double = 0.0,
    /** new, paid, shipped, completed or cancelled. */
    val status: String = "new",
    /** Epoch millis. */
    val createdAt: Long? = null,
)
