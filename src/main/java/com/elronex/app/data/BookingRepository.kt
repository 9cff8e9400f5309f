/*
 * Wraps booking API calls in Result values. After a successful create, it also writes the returned
 * booking into the admin bookings local store so the new row appears first.
 */
package com.elronex.app.data

import com.elronex.app.AppGraph
import com.elronex.app.data.remote.dto.AdminBookingLocal
import com.elronex.app.data.remote.dto.BookingCreateDto
import com.elronex.app.data.remote.dto.UserBookingDto

class BookingRepository(private val graph: AppGraph) {
    suspend fun listMine(): Result<List<UserBookingDto>> =
        runCatching { graph.bookingApi().listBookings() }

    suspend fun create(body: BookingCreateDto): Result<BookingCreateDto> {
        val r = runCatching { graph.bookingApi().createBooking(body) }
        // A failed API call is returned unchanged, and the local store is not touched.
        if (r.isFailure) return r
        val dto = r.getOrThrow()
        // Put the new booking first in the local admin cache, replacing any copy with the same id.
        val local = AdminBookingsRepository(graph)
        // Dropping rows with the same id first means a booking the server returns again is stored
        // once, not twice.
        val all = local.loadAll().filter { it.id != dto.id }
        val row = AdminBookingLocal(
            id = dto.id,
            diveCenterId = dto.diveCenterId,
            serviceId = dto.serviceId,
            date = dto.date,
            startTime = dto.startTime,
            participantsCount = dto.participants.size,
            amount = dto.payment.amount,
            status = dto.status,
            createdAt = dto.createdAt,
        )
        local.saveAll(listOf(row) + all)
        return r
    }
}
