package com.elronex.app.ui.partner

/** Inventory KPI snapshot. */
internal data class LocalInventoryKpis(
    val items: Int,
    val available: Int,
    val issued: Int,
    val maintenance: Int,
    val ticketsOpen: Int,
    val ticketsHigh: Int,
)
