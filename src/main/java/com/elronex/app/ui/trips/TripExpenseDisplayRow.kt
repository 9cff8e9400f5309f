/*
 * Carries one expense's description, type, currency and a cost that may be absent.
 */
package com.elronex.app.ui.trips

data class TripExpenseDisplayRow(
    val description: String,
    val expenseType: String,
    val cost: Double?,
    val currency: String
)
