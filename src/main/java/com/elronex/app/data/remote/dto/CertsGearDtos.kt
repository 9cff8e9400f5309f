package com.elronex.app.data.remote.dto

/** One certification as kept in the user's diverProfile "certifications" list (GET/PATCH me). */
data class CertificationDto(
    val id: String = "",
    val agency: String = "",
    val level: String = "",
    val cardImageUrl: String? = null,
    val issueDate: String? = null,
    val verificationStatus: String? = null,
    val instructorNumber: String? = null,
    val certificateNumber: String? = null,
)

/** The fields of a new certification before it joins the list. */
data class CreateCertificationRequest(
    val agency: String,
    val level: String,
    val issueDate: String,
    val instructorNumber: String?,
    val cardImageUrl: String?,
    val verificationStatus: String?,
    val certificateNumber: String?,
)

/** A gear profile kept on the device only (TokenStore GEAR_PROFILES_JSON). */
data class GearProfileStored(
    val id: String = "",
    val name: String = "",
    val items: List<GearProfileItemStored> = emptyList(),
    val createdAt: Long = 0,
    val updatedAt: Long = 0,
)

/** One piece of gear in a profile; category is a [com.elronex.app.ui.profile.gear.GearProfileCategory] raw value. */
data class GearProfileItemStored(
    val id: String = "",
    val category: String = "",
    val size: String = "",
    val notes: String? = null,
)
