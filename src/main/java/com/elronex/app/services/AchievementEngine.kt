/*
 * Turns each achievement definition into its current progress by running its measure once against
 * the context and comparing the result with the target.
 */
package com.elronex.app.services

import java.util.Locale
import kotlin.math.roundToInt

/** An achievement as computed now: its progress towards the target, as a fraction and as "current/target". */
class ComputedAchievement(val def: AchievementDef, val progressFraction: Double, val progressText: String, val unlocked: Boolean)

object AchievementEngine {
    fun build(defs: List<AchievementDef>, ctx: AchievementContext): List<ComputedAchievement> {
        // The language tag sets the locale used to format the digits.
        val locale = Locale.forLanguageTag(ctx.languageTag)
        return defs.map { def ->
            val value = def.measure(ctx)
            // Caps at the target and truncates: 12.7 of 10 shows "10/10", and 3.9 shows "3/10".
            val shown = minOf(value, def.target).toInt()
            ComputedAchievement(
                def = def,
                progressFraction = (value / def.target).coerceIn(0.0, 1.0),
                progressText = String.format(locale, "%d/%d", shown, def.target.roundToInt()),
                unlocked = value >= def.target,
            )
        }
    }
}
