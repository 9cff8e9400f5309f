/*
 * Holds one achievement's display state, where progress fraction, progress text and unlock time
 * are nullable and may each be absent.
 */
package com.elronex.app.ui.achievements

data class AchievementUi(
    val id: String,
    val title: String,
    val description: String,
    val unlocked: Boolean,
    val iconName: String,
    val progressFraction: Double?,
    val progressText: String?,
    val unlockedAtEpochSec: Long?,
)
