/*
 * Immutable value holding one booking's id, center, service, schedule, payment method, participant
 * count, and optional gear and notes.
 */
package com.elronex.app.ui.booking

data class BookingConfirmationSummary(
    val bookingId: String,
    val centerName: String,
    val serviceName: String,
    val date: String,
    val time: String,
    val paymentMethod: String,
    val participantCount: Int,
    val gearSummary: String?,
    val notes: String?,
)
