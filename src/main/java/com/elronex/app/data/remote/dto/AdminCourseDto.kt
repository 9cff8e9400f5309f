package com.elronex.app.data.remote.dto

/** A centre's course as the admin course list returns it (shared: each area adds the fields it reads). */
data class AdminCourseDto(
    val id: String = "",
    val isFeatured: Boolean = false,
    val displayOrder: Int? = null,
    val updatedAt: Long? = null,
    val name: String = "",
    /** active, draft or archived. */
    val status: String = "active",
    val level: String? = null,
    val description: String? = null,
    val durationMinutes: Int? = null,
    val modules: List<CourseModuleWriteDto>? = null,
    val prerequisites: List<String>? = null,
    val trainingSystems: List<String>? = null,
)

fun AdminCourseDto.toLocalEntity(centerId: String) =
    AdminCourseLocal(id, centerId, name, status, level, description, durationMinutes)

/** A course in the partner's courses cache on the device (PARTNER_COURSES_JSON). */
data class AdminCourseLocal(
    val id: String = "",
    val centerId: String = "",
    val name: String = "",
    val status: String = "active",
    val level: String? = null,
    val description: String? = null,
    val durationMinutes: Int? = null,
)

/** One module of a course as the course editor sends it. */
data class CourseModuleWriteDto(
    val title: String = "",
    /** theory, confined, openwater or exam. */
    val moduleType: String = "theory",
    /** Hours. */
    val duration: Int = 1,
)
