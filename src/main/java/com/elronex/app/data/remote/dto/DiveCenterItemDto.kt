package com.elronex.app.data.remote.dto

/** A dive centre as GET dive-centers/{id} returns it (shared: each area adds the fields it reads). */
data class DiveCenterItemDto(
    val id: String = "",
    val name: String = "",
    val city: String? = null,
    val country: String? = null,
    val address: String? = null,
    val description: String? = null,
    val phone: String? = null,
    val email: String? = null,
    val website: String? = null,
    val nitroxAvailable: Boolean? = null,
    val photos: List<String>? = null,
    val thumbnailUrl: String? = null,
    val averageRating: Double? = null,
    val reviewCount: Int? = null,
    val priceFrom: Double? = null,
    val certificationAgency: String? = null,
    val services: List<String>? = null,
    val latitude: Double? = null,
    val longitude: Double? = null,
)
