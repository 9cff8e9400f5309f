package com.elronex.app.logbook

import android.Manifest
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.elronex.app.AppHarness
import com.elronex.app.MainActivity
import com.elronex.app.R
import com.elronex.app.data.LogbookRepository
import com.elronex.app.data.remote.dto.DiveLogDto
import com.elronex.stub.addDiveLog
import com.elronex.stub.addDiveSite
import com.elronex.stub.diveLogs
import java.io.File
import java.net.URL
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class LogbookTest : AppHarness() {
    /**
     * Launches MainActivity with a VIEW intent for the link under the elronex scheme, so the app
     * starts at the given route, such as tab/logbook.
     */
    private fun open(link: String) = launch(Intent(Intent.ACTION_VIEW, Uri.parse("elronex://$link")).setClass(app, MainActivity::class.java))

    /**
     * Top edge of the node showing exactly this text. A smaller value sits higher on screen, which
     * is how list order is compared.
     */
    private fun top(text: String) = compose.onNodeWithText(text).fetchSemanticsNode().boundsInRoot.top

    @Test
    fun logbookTabListsLogsWithSummarySortAndDetail() {
        val me = signedIn()
        server.addDiveLog(me, mapOf("date" to "2024-05-01", "locationName" to "Blue Hole", "durationMin" to 50, "maxDepth" to 32.0, "notes" to "Turtles everywhere"))
        server.addDiveLog(me, mapOf("date" to "2024-06-01", "locationName" to "Coral Garden", "durationMin" to 40, "maxDepth" to 12.0))
        open("tab/logbook")
        waitForText(string(R.string.logbook_total_dives) + ": 2")
        // The two seeded dives last 50 and 40 minutes, 90 in all, so the total shows as 1 h 30.
        waitForText(string(R.string.logbook_total_time) + ": " + string(R.string.stats_bottom_time_h_m, 1, 30))
        // Coral Garden is dated a month after Blue Hole, so the default order must put it above.
        assertTrue("newest first", top("Coral Garden") < top("Blue Hole"))
        compose.onNodeWithContentDescription(string(R.string.logbook_sort_menu)).performClick()
        settle()
        click(string(R.string.logbook_sort_by_depth))
        waitForText("Blue Hole")
        // At 32 m against 12 m, the depth sort reverses the date order, so the two names swap
        // places.
        assertTrue("deepest first", top("Blue Hole") < top("Coral Garden"))
        click("Blue Hole")
        // Only Blue Hole has notes, so seeing them proves its detail screen opened.
        waitForText("Turtles everywhere")
    }

    @Test
    fun addingADiveLogStoresItAndListsIt() {
        val me = signedIn()
        open("tab/logbook")
        click(string(R.string.logbook_add_first_dive))
        compose.onNodeWithText(string(R.string.logbook_location_free_label)).performTextInput("Shark Point")
        settle()
        compose.onNodeWithText(string(R.string.logbook_max_depth_label)).performTextInput("27.5")
        settle()
        compose.onNodeWithText(string(R.string.logbook_duration_label)).performTextInput("52")
        settle()
        compose.onNodeWithText(string(R.string.logbook_publish_to_feed)).press()
        settle()
        click(string(R.string.logbook_save_dive))
        waitForText(string(R.string.logbook_total_dives) + ": 1")
        waitForText("Shark Point")
        // Exactly one log must reach the server, carrying the signed-in user, the typed values as
        // numbers (the 52 typed for duration compares as 52.0) and the publish switch as
        // createSocialPost.
        val log = server.diveLogs.single()
        assertEquals(me, log["userId"])
        assertEquals(27.5, log["maxDepth"])
        assertEquals(52.0, log["durationMin"])
        assertEquals(true, log["createSocialPost"])
    }

    @Test
    fun useGpsPicksTheNearestDiveSite() {
        signedIn()
        // Far Wreck lies far from the simulated fix at 28.01, 34.02, while Near Reef is a few
        // hundredths of a degree away, so only a nearest-site choice fills in Near Reef.
        server.addDiveSite("Far Wreck", mapOf("latitude" to 10.0, "longitude" to 10.0))
        server.addDiveSite("Near Reef", mapOf("latitude" to 28.0, "longitude" to 34.0))
        // The permission and an enabled GPS provider are both set before the app is opened.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val lm = shadowOf(app.getSystemService(LocationManager::class.java))
        lm.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        lm.simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = 28.01; longitude = 34.02; time = System.currentTimeMillis() })
        open("tab/logbook")
        click(string(R.string.logbook_add_first_dive))
        click(string(R.string.logbook_fill_dive_site_from_gps))
        try { waitForText("Near Reef") } catch (e: AssertionError) {
            println("DEBUG perm=" + com.elronex.app.util.DiveLogLocationHelper.hasLocationPermission(app) + " " + compose.onAllNodes(androidx.compose.ui.test.hasText("", substring = true)).fetchSemanticsNodes().map { it.config.getOrElseNullable(androidx.compose.ui.semantics.SemanticsProperties.Text) { null } })
            throw e
        }
    }

    @Test
    fun unreachableServerServesTheDeviceCopyAsOffline() {
        val me = signedIn()
        server.addDiveLog(me, mapOf("date" to "2024-05-01", "locationName" to "Blue Hole"))
        // Uses the repository on the signed-in session with no screen; this first load runs while
        // the server is still reachable.
        val repo = LogbookRepository(app.graph)
        runBlocking { repo.load() }
        // After this override every request fails to connect, so the second load can only answer
        // from the copy kept on the device, flagged by a non-null offlineSinceMs.
        runBlocking { app.graph.tokenStore.setApiBaseOverride("http://127.0.0.1:1") }
        val loaded = runBlocking { repo.load() }
        assertNotNull(loaded.offlineSinceMs)
        assertEquals("Blue Hole", loaded.page.logs!!.single().locationName)
    }

    @Test
    fun photosAreUploadedAndServedBackUnderTheLogsUrls() {
        signedIn()
        // The bytes go into a file in the cache and are passed as a file Uri, as a picked photo
        // would be.
        val bytes = byteArrayOf(1, 2, 3, -1, 0, 13, 10)
        val file = File(app.cacheDir, "log_dive_1.jpg").apply { writeBytes(bytes) }
        val log = runBlocking { LogbookRepository(app.graph).create(app, DiveLogDto(date = "2024-07-01"), listOf(Uri.fromFile(file))) }
        // The created log's single photo URL must serve back exactly the bytes written, so the
        // upload kept the content unchanged.
        assertArrayEquals(bytes, URL(log.photos!!.single()).readBytes())
    }
}
