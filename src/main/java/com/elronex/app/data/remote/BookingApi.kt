package com.elronex.app.data.remote

import com.elronex.app.data.remote.dto.BookingCreateDto
import com.elronex.app.data.remote.dto.CenterServiceDto
import com.elronex.app.data.remote.dto.UserBookingDto
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

/** Booking a dive: a centre's bookable services, creating a booking, the user's own bookings. */
interface BookingApi {
    @GET("api/dive-centers/{id}/services")
    suspend fun centerServices(@Path("id") centerId: String): List<CenterServiceDto>

    @POST("api/bookings")
    suspend fun createBooking(@Body body: BookingCreateDto): BookingCreateDto

    @GET("api/bookings/mine")
    suspend fun listBookings(): List<UserBookingDto>
}
