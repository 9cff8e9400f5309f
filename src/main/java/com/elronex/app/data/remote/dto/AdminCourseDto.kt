package com.elronex.app.data.remote.dto

/** A centre's course as the admin course list returns it (shared: each area adds the fields it reads). */
data class AdminCourseDto(
    val id: String = "",
    val isFeatured: Boolean = false,
    val displayOrder: Int? = null,
    val updatedAt: Long? = null,
)
