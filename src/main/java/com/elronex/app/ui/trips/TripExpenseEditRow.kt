/*
 * Carries one identified expense whose cost, unlike the display row, is always a number.
 */
package com.elronex.app.ui.trips

data class TripExpenseEditRow(
    val id: String,
    val expenseType: String,
    val description: String,
    val cost: Double,
    val currency: String
)
