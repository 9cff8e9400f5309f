package com.elronex.app.data.remote.dto

/** A booking as the wizard sends it (POST bookings) and as the server answers it, with id, amount, status and createdAt set. */
data class BookingCreateDto(
    val id: String = "",
    val diveCenterId: String = "",
    val serviceId: String = "",
    val siteId: String? = null,
    val instructorId: String? = null,
    val courseId: String? = null,
    /** ISO yyyy-MM-dd. */
    val date: String = "",
    /** HH:mm. */
    val startTime: String = "",
    val participants: List<BookingParticipantDto> = emptyList(),
    /** Ids of the centre's rental gear (services of type "gear"). */
    val gearIds: List<String> = emptyList(),
    val payment: BookingPaymentDto = BookingPaymentDto(),
    val notes: String? = null,
    val status: String = "pending",
    val createdAt: String? = null,
)

data class BookingParticipantDto(val name: String = "", val email: String? = null)

/** The payment choice the booking records (google, online or onsite); no payment service is reached. */
data class BookingPaymentDto(val method: String = "onsite", val amount: Double = 0.0, val currency: String? = null)

/** One of the signed-in user's bookings (GET bookings/mine), with the centre's and service's names. */
data class UserBookingDto(
    val id: String = "",
    val diveCenterId: String = "",
    val centerName: String? = null,
    val serviceName: String? = null,
    val date: String = "",
    val startTime: String = "",
    val participants: List<BookingParticipantDto> = emptyList(),
    val payment: BookingPaymentDto? = null,
    val notes: String? = null,
    /** pending, confirmed, completed or cancelled. */
    val status: String = "pending",
)

/** A shop's public page (GET v1/shops/{id}). */
data class ShopV1DetailDto(
    val id: String = "",
    val name: String? = null,
    val description: String? = null,
    /** ONLINE or OFFLINE. */
    val shopType: String? = null,
    val city: String? = null,
    val country: String? = null,
    val address: String? = null,
    val phone: String? = null,
    val email: String? = null,
    val website: String? = null,
    val rating: Double? = null,
)

data class ShopV1Response(val success: Boolean = false, val data: ShopV1DetailDto? = null)
