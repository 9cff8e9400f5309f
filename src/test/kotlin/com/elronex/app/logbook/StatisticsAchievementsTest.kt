/*
 * Checks the statistics and achievements screens against logs seeded on the stub server and opened
 * through app links. It also calls the achievement engine and its persistence directly. The screen
 * tests look for formatted strings. The last test builds achievement states from in-memory logs
 * and merges them into stored unlocks, showing that an unlock survives once its logs are gone.
 */
package com.elronex.app.logbook

import android.content.Intent
import android.net.Uri
import com.elronex.app.AppHarness
import com.elronex.app.R
import com.elronex.app.data.remote.dto.DiveLogDto
import com.elronex.app.services.AchievementCatalog
import com.elronex.app.services.AchievementContext
import com.elronex.app.services.AchievementEngine
import com.elronex.app.services.AchievementPersistence
import com.elronex.stub.addDiveLog
import com.elronex.stub.addUser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test

class StatisticsAchievementsTest : AppHarness() {
    /** An app link from outside: it reaches MainActivity through the manifest's VIEW filter. */
    private fun open(link: String) = launch(Intent(Intent.ACTION_VIEW, Uri.parse("elronex://$link")).setPackage(app.packageName))

    @Test
    fun statisticsAreComputedFromTheLogs() {
        val me = signedIn()
        server.addDiveLog(me, mapOf("date" to "2024-05-01", "durationMin" to 50, "maxDepth" to 32.4, "diveType" to "Wreck"))
        server.addDiveLog(me, mapOf("date" to "2024-05-09", "durationMin" to 70, "maxDepth" to 12.0))
        open("statistics")
        waitForText(string(R.string.screen_statistics))
        // 50 plus 70 minutes makes 2 h 0 in total.
        waitForText(string(R.string.stats_bottom_time_h_m, 2, 0))
        // The deepest dive, 32.4 m, appears as the whole number 32; the next line's 70 is the
        // longest dive in minutes.
        waitForText(string(R.string.stats_depth_m_format, 32))
        waitForText(string(R.string.stats_minutes_format, 70))
        // The second log has no diveType, so it is counted under the unknown type, next to Wreck.
        waitForText(string(R.string.stats_type_unknown))
        waitForText("Wreck")
    }

    @Test
    fun ownAchievementsUnlockFromTheLogs() {
        val me = signedIn()
        server.addDiveLog(me, mapOf("date" to "2024-05-01", "maxDepth" to 31.0))
        open("achievements")
        // A single dive to 31 m gives two of the seven achievements, deep30 among them.
        waitForText(string(R.string.achievements_progress_format, 2, 7))
        waitForText(string(R.string.achievement_deep30_title))
    }

    @Test
    fun anotherUsersAchievementsComeFromTheirLogs() {
        signedIn()
        val other = server.addUser("buddy@example.com", "secret123")
        repeat(3) { server.addDiveLog(other, mapOf("date" to "2024-05-0${it + 1}", "maxDepth" to 42.0)) }
        // Opens another user's achievements by id; their three dives to 42 m give three of seven,
        // counted from that user's logs and not the signed-in user's.
        open("achievements/$other")
        waitForText(string(R.string.achievements_progress_format, 3, 7))
    }

    @Test
    fun anUnlockStaysWhenItsLogsAreGoneAndNightCountsPm() {
        val defs = AchievementCatalog.getAll()
        val before = AchievementContext(listOf(DiveLogDto(date = "2024-01-01", time = "9:30 pm", maxDepth = 35.0)), null, 0, "en")
        // A 9:30 pm dive to 35 m unlocks night, which shows pm times count as night, and deep30.
        // The merge stores these unlocks under the user key "me".
        val first = AchievementPersistence.merge(app, "me", AchievementEngine.build(defs, before))
        // Rebuilt from no logs at all, this merge must still return the earlier deep30 unlock
        // time.
        val later = AchievementPersistence.merge(app, "me", AchievementEngine.build(defs, AchievementContext(emptyList(), null, 0, "en")))
        assertNotNull(first.single { it.id == "night" }.unlockedAtEpochSec)
        assertEquals(first.single { it.id == "deep30" }.unlockedAtEpochSec, later.single { it.id == "deep30" }.unlockedAtEpochSec)
        // deep40 was never reached, so it stays locked, and with no logs its progress reads 0/40.
        assertNull(later.single { it.id == "deep40" }.unlockedAtEpochSec)
        assertEquals("0/40", later.single { it.id == "deep40" }.progressText)
        val almost = AchievementEngine.build(defs, AchievementContext(listOf(DiveLogDto(date = "2024-01-02", maxDepth = 29.5)), null, 0, "en"))
        // 29.5 m shows as 29/30: progress is cut down to whole metres, not rounded up to an
        // unlock.
        assertEquals("29/30", almost.single { it.def.id == "deep30" }.progressText)
    }
}
