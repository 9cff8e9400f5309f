/*
 * Describes the trip data the server sends: a trip from the list or detail calls, its participants
 * and its cabin or room price lines. It also holds a dive centre's instructors and courses as
 * TripsRepository fetches them. A trip's program and expenses stay raw Gson JsonArray values, so
 * whoever reads them parses their elements.
 */
package com.elronex.app.data.remote.dto

import com.google.gson.JsonArray

/** A trip as GET trips lists it; GET trips/{id} fills the detail fields too. */
data class TripListItemDto(
    val id: String = "",
    val tripType: String? = null,
    val country: String? = null,
    val region: String? = null,
    val startDate: String? = null,
    val endDate: String? = null,
    val totalSpots: Int? = null,
    val freeSpots: Int? = null,
    val price: Double? = null,
    val currency: String? = null,
    val organizerType: String? = null,
    val organizerId: String? = null,
    val diveCenterId: String? = null,
    val createdBy: String? = null,
    val description: String? = null,
    val hotelLabel: String? = null,
    val yachtLabel: String? = null,
    val minCert: String? = null,
    val images: List<String>? = null,
    val participants: List<TripParticipantDto>? = null,
    val program: JsonArray? = null,
    val expenses: JsonArray? = null,
    val cabinPrices: List<TripPriceDto>? = null,
    val roomPrices: List<TripPriceDto>? = null,
)

/**
 * One member of a trip's participants list; userId is never null, while the name and join time may
 * be absent.
 */
data class TripParticipantDto(val userId: String = "", val name: String? = null, val joinedAt: String? = null)

/** A cabin (safari) or room (daily) price line. */
data class TripPriceDto(
    val type: String = "",
    val count: Int = 0,
    val divingPrice: Double = 0.0,
    val nonDivingPrice: Double = 0.0,
)

data class ReviewDto(val userName: String? = null, val rating: Int = 0, val text: String = "")

/**
 * Returned by TripsRepository.listInstructors; each entry carries both its own id and a separate
 * userId.
 */
data class DiveCenterInstructorDto(
    val id: String = "",
    val userId: String = "",
    val name: String? = null,
    val avatarUrl: String? = null,
)

/**
 * Returned by TripsRepository.listCourses; price and currency are separately nullable.
 */
data class CourseListItemDto(
    val id: String = "",
    val name: String? = null,
    val level: String? = null,
    val price: Double? = null,
    val currency: String? = null,
)
