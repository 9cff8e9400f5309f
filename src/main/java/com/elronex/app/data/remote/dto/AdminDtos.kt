package com.elronex.app.data.remote.dto

/** A booking in the admin's local bookings cache (ADMIN_BOOKINGS_JSON), written by BookingRepository.create. */
data class AdminBookingLocal(
    val id: String = "",
    val diveCenterId: String = "",
    val serviceId: String? = null,
    /** ISO yyyy-MM-dd. */
    val date: String = "",
    val startTime: String = "",
    val participantsCount: Int = 0,
    val amount: Double = 0.0,
    /** pending, confirmed, completed or cancelled. */
    val status: String = "pending",
    val createdAt: String? = null,
)

/** A piece of the centre's rental gear, kept on the device only (ADMIN_GEAR_ITEMS_JSON). */
data class AdminGearItemLocal(
    val id: String = "",
    val name: String = "",
    val category: String = "",
    val manufacturer: String = "",
    /** available, issued, maintenance or scrapped. */
    val status: String = "available",
)

data class Money(val amount: Double = 0.0, val currency: String = "EUR")

/** A service the dive centre sells (GET/POST/PATCH center-services). */
data class CenterServiceDto(
    val id: String = "",
    val name: String = "",
    val type: String? = null,
    val description: String? = null,
    val price: Money? = null,
    /** Minutes. */
    val duration: Int = 0,
    val maxParticipants: Int? = null,
    val isActive: Boolean = true,
    val pricingRules: CenterServicePricingRules? = null,
)

data class CenterServicePricingRules(
    val ownGearDiscountPercent: Double? = null,
    val nightDiveSurchargeAmount: Double? = null,
    val privateInstructorSurchargeAmount: Double? = null,
    val groupDiscountThreshold: Int? = null,
    val groupDiscountPercent: Double? = null,
)
