/*
 * Lists the shop order filters, each carrying its lowercase string value.
 */
package com.elronex.app.ui.partner

internal enum class ShopOrdersFilter(val value: String) {
    ALL("all"),
    NEW("new"),
    PAID("paid"),
    SHIPPED("shipped"),
    COMPLETED("completed"),
    CANCELLED("cancelled"),
}
