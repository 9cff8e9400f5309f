package com.elronex.app.data.remote.dto

/** One dive log as the server stores it; also the body that creates one (id blank, photos as uploaded URLs). */
data class DiveLogDto(
    val id: String = "",
    val date: String = "",
    val time: String? = null,
    val diveSiteId: String? = null,
    val locationName: String? = null,
    val diveCenterName: String? = null,
    val durationMin: Int? = null,
    val maxDepth: Double? = null,
    val avgDepth: Double? = null,
    val waterTemp: Double? = null,
    val visibility: Double? = null,
    val currentStrength: String? = null,
    val diveType: String? = null,
    val notes: String? = null,
    val species: List<String>? = null,
    val photos: List<String>? = null,
    val createSocialPost: Boolean? = null,
)

/** The logbook's totals, computed by the server over all of the user's logs. */
data class LogbookSummaryDto(val totalDives: Int = 0, val totalMinutes: Int = 0)

/** GET logbook: the logs, newest first, with the summary. */
data class LogbookPageDto(val logs: List<DiveLogDto>? = null, val summary: LogbookSummaryDto? = null)
