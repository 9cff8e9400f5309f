/*
 * Defines the fixed set of seven achievements and the measure each one reads from an
 * AchievementContext: log count, deepest dive, night dives, dives with photos and total minutes.
 * AchievementEngine compares each measured number with its target. getAll builds a new list on
 * every call.
 */
package com.elronex.app.services

import com.elronex.app.R

/** One achievement: unlocked once [measure] of the user's data reaches [target]. */
class AchievementDef(
    val id: String,
    val titleRes: Int,
    val descriptionRes: Int,
    val iconName: String,
    val target: Double,
    val measure: (AchievementContext) -> Double,
)

object AchievementCatalog {
    /**
     * Ids also form the stored unlock keys ("owner/id" in AchievementPersistence), so renaming an
     * id loses its recorded unlock time.
     */
    fun getAll(): List<AchievementDef> = listOf(
        AchievementDef("first", R.string.achievement_first_title, R.string.achievement_first_desc, "flag", 1.0) { it.logs.size.toDouble() },
        AchievementDef("ten", R.string.achievement_ten_title, R.string.achievement_ten_desc, "star", 10.0) { it.logs.size.toDouble() },
        AchievementDef("deep30", R.string.achievement_deep30_title, R.string.achievement_deep30_desc, "arrow_downward", 30.0) { it.deepestMeters },
        AchievementDef("deep40", R.string.achievement_deep40_title, R.string.achievement_deep40_desc, "arrow_downward", 40.0) { it.deepestMeters },
        AchievementDef("night", R.string.achievement_night_title, R.string.achievement_night_desc, "nightlight", 1.0) { ctx ->
            ctx.logs.count { log -> log.diveType.equals("night", true) || log.time?.let(::isNightTime) == true }.toDouble()
        },
        AchievementDef("photo", R.string.achievement_photo_title, R.string.achievement_photo_desc, "photo_camera", 1.0) { ctx ->
            ctx.logs.count { !it.photos.isNullOrEmpty() }.toDouble()
        },
        // Ten hours under water in all.
        AchievementDef("time", R.string.achievement_time_title, R.string.achievement_time_desc, "timer", 600.0) { ctx ->
            ctx.logs.sumOf { it.durationMin ?: 0 }.toDouble()
        },
    )

    /** A free-text time ("21:10", "9:30 pm") from 18:00 to before 06:00. */
    private fun isNightTime(text: String): Boolean {
        val t = text.trim().lowercase()
        // Only the leading digits become the hour, so "21:10" gives 21 and "9:30 pm" gives 9; text
        // that starts with a non-digit returns false.
        var hour = t.takeWhile { it.isDigit() }.toIntOrNull() ?: return false
        // A pm suffix moves hours 1 to 11 to 13 to 23, so "9:30 pm" becomes 21, which counts as
        // night.
        if (t.endsWith("pm") && hour < 12) hour += 12
        // "12 am" is midnight, hour 0, so it counts as night.
        if (t.endsWith("am") && hour == 12) hour = 0
        // At the edges, hours 18 and 5 count as night, while 6 and 17 do not.
        return hour >= 18 || hour < 6
    }
}
