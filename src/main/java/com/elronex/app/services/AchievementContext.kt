package com.elronex.app.services

import com.elronex.app.data.remote.dto.DiveLogDto
import com.elronex.app.data.remote.dto.UserDto

/** What achievements are computed from: a user's logs, that user, their friends count and the app language. */
class AchievementContext(
    val logs: List<DiveLogDto>,
    val me: UserDto?,
    val friendsCount: Int,
    val languageTag: String,
) {
    val deepestMeters: Double get() = logs.maxOfOrNull { it.maxDepth ?: 0.0 } ?: 0.0
}
