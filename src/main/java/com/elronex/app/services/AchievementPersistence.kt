package com.elronex.app.services

import android.content.Context

/** An achievement with its texts and the time it was first seen unlocked on this device (kept once set). */
class StoredAchievement(
    val id: String,
    val title: String,
    val description: String,
    val iconName: String,
    val progressFraction: Double?,
    val progressText: String?,
    val unlockedAtEpochSec: Long?,
)

/** Keeps each owner's unlock times in SharedPreferences, so an unlock stays even when its logs are gone. */
object AchievementPersistence {
    fun merge(ctx: Context, ownerId: String, computed: List<ComputedAchievement>): List<StoredAchievement> {
        val prefs = ctx.getSharedPreferences("achievements", Context.MODE_PRIVATE)
        val now = System.currentTimeMillis() / 1000
        return computed.map { c ->
            val key = "$ownerId/${c.def.id}"
            var unlockedAt = prefs.getLong(key, 0L).takeIf { it > 0 }
            if (unlockedAt == null && c.unlocked) {
                unlockedAt = now
                prefs.edit().putLong(key, now).apply()
            }
            StoredAchievement(
                id = c.def.id,
                title = ctx.getString(c.def.titleRes),
                description = ctx.getString(c.def.descriptionRes),
                iconName = c.def.iconName,
                progressFraction = c.progressFraction,
                progressText = c.progressText,
                unlockedAtEpochSec = unlockedAt,
            )
        }
    }
}
