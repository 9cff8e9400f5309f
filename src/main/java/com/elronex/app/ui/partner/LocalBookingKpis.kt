package com.elronex.app.ui.partner

/** Booking KPI snapshot. */
internal data class LocalBookingKpis(
    val total: Int,
    val pending: Int,
    val confirmed: Int,
    val completed: Int,
    val cancelled: Int,
    val revenue: Double,
)
