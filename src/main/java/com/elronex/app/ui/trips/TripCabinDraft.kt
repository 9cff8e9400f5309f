/*
 * Holds one cabin's type, count and two prices as raw strings, plus a nullable editing id.
 */
package com.elronex.app.ui.trips

data class TripCabinDraft(
    val editingId: String?,
    val cabinType: String,
    val cabinCount: String,
    val divingPrice: String,
    val nonDivingPrice: String
)
