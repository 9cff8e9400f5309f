/*
 * Drives the Explore screen end to end in Robolectric against the stub server. Each test seeds
 * sites, centres or shops on the server, signs in and launches MainActivity. It then acts through
 * Compose semantics or, for the map, through the osmdroid MapView found in the view tree. The
 * helpers poll until a 15 second deadline while ticking the harness, so a wait either sees its
 * condition or fails with the condition's name. Some tests hold requests on the stub and release
 * them late, to check that a stale answer does not overwrite what a newer request or mode already
 * shows.
 */
package com.elronex.app.explore

import android.Manifest
import android.graphics.Bitmap
import android.graphics.Canvas
import android.location.Location
import android.location.LocationManager
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import com.elronex.app.AppHarness
import com.elronex.app.MainActivity
import com.elronex.app.R
import com.elronex.stub.addDiveCenter
import com.elronex.stub.addDiveSite
import com.elronex.stub.addListedShop
import com.elronex.stub.diveSiteContributions
import com.elronex.stub.diveSites
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.osmdroid.views.MapView
import org.osmdroid.views.overlay.Marker
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * Fixes the screen size that the position comparisons and the map's visible bounds depend on.
 */
@Config(qualifiers = "w400dp-h1000dp")
class ExploreTest : AppHarness() {
    /**
     * Three sites in two countries with distinct depths (60, 30, 12 m) and ratings (4.9, 4.7,
     * 4.2), so each sort and filter below gives a different order; only Blue Hole has a
     * description and only Thistlegorm is a wreck.
     */
    private fun seed() {
        server.addDiveSite("Blue Hole", mapOf("country" to "Egypt", "region" to "Dahab", "siteTypes" to listOf("reef"), "difficulty" to 3,
            "depthMax" to 60, "rating" to 4.9, "latitude" to 28.57, "longitude" to 34.54, "description" to "A deep sinkhole"))
        server.addDiveSite("Thistlegorm", mapOf("country" to "Egypt", "siteTypes" to listOf("wreck"), "difficulty" to 2,
            "depthMax" to 30, "rating" to 4.7, "latitude" to 27.81, "longitude" to 33.92))
        server.addDiveSite("Coral Garden", mapOf("country" to "Malta", "siteTypes" to listOf("reef"), "difficulty" to 1,
            "depthMax" to 12, "rating" to 4.2, "latitude" to 35.9, "longitude" to 14.5))
    }

    /**
     * Set by start; map() reads it, so a test that uses the map must call start first.
     */
    private lateinit var scenario: ActivityScenario<MainActivity>

    /**
     * Seeds before signing in and launching so the first list load already finds the sites, and
     * returns once Blue Hole is on screen.
     */
    private fun start() {
        seed()
        signedIn()
        scenario = launch()
        waitForText("Blue Hole")
    }

    /**
     * Grants both location permissions and feeds the shadow LocationManager one GPS fix at the
     * given point, stamped with the current time.
     */
    private fun deviceAt(lat: Double, lon: Double) {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(
            Location(LocationManager.GPS_PROVIDER).apply { latitude = lat; longitude = lon; time = System.currentTimeMillis() },
        )
    }

    /**
     * Polls cond, ticking the harness and sleeping 10 ms between tries, and throws an
     * AssertionError naming what after 15 seconds.
     */
    private fun until(what: String, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!cond()) {
            if (System.currentTimeMillis() > end) throw AssertionError("never: $what")
            tick()
            Thread.sleep(10)
        }
    }

    /** Like waitForText and click, but also runs the compose clock, which Explore's state changes need. */
    private fun see(text: String) = until("'$text' shown") { compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }

    private fun tap(text: String) {
        see(text)
        compose.onNodeWithText(text, substring = true).press()
    }

    /**
     * Matches exact text, unlike see, which matches substrings, so it waits until no node's whole
     * text equals the argument.
     */
    private fun gone(text: String) = until("'$text' gone") { compose.onAllNodesWithText(text).fetchSemanticsNodes().isEmpty() }

    private fun clickDescription(id: Int) = compose.onNodeWithContentDescription(string(id)).performClick()

    /**
     * Top edge in root coordinates; a smaller value means the node sits higher on screen, which
     * the ordering checks compare.
     */
    private fun top(text: String) = compose.onNodeWithText(text).fetchSemanticsNode().boundsInRoot.top

    /**
     * Returns the first MapView found by a depth-first walk of the activity's view tree, waiting
     * until it has a non-zero width, since the touch helper builds a bitmap of the map's size and
     * a zero size would fail.
     */
    private fun map(): MapView {
        fun find(v: View): MapView? = v as? MapView ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        var mv: MapView? = null
        until("map shown") {
            scenario.onActivity { mv = find(it.window.decorView) }
            (mv?.width ?: 0) > 0
        }
        return mv!!
    }

    /**
     * Marker titles as a set, so comparisons ignore the order of the overlays.
     */
    private fun markers(mv: MapView) = mv.overlays.filterIsInstance<Marker>().map { it.title }.toSet()

    /** A real tap on the marker, as a finger would make it. */
    private fun tap(mv: MapView, marker: Marker) {
        // Drawing once into an offscreen bitmap brings the projection and the markers' drawn
        // positions up to date before the touch is aimed.
        mv.draw(Canvas(Bitmap.createBitmap(mv.width, mv.height, Bitmap.Config.ARGB_8888)))
        val p = mv.projection.toPixels(marker.position, null)
        val t = SystemClock.uptimeMillis()
        // The touch lands 10 px above the marker's projected point, on the icon drawn above that
        // point; down and up 40 ms apart make a short tap rather than a long press.
        mv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x.toFloat(), p.y - 10f, 0))
        mv.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, p.x.toFloat(), p.y - 10f, 0))
    }

    @Test
    fun listShowsDistanceAndNarrowsBySearchAndQuickFilter() {
        // The device sits near Blue Hole (28.57, 34.54), so a distance can be computed and a km
        // label appears.
        deviceAt(28.5, 34.5)
        start()
        see(" km")
        // Searching narrows the list to Coral Garden; clearing the text below brings the full list
        // back.
        compose.onNode(hasSetTextAction()).performTextInput("garden")
        settle()
        gone("Blue Hole")
        see("Coral Garden")
        compose.onNode(hasSetTextAction()).performTextReplacement("")
        settle()
        see("Blue Hole")
        // Thistlegorm is the only seeded wreck, so the quick filter leaves just that site.
        compose.onNodeWithText(string(R.string.explore_wreck)).performClick()
        settle()
        gone("Blue Hole")
        see("Thistlegorm")
    }

    /** Answers the requests the stub held back, and lets their late answers reach the app. */
    private fun answerHeld() {
        // Counting down each held entry releases its request, and thirty rounds of ticks with 20
        // ms sleeps give the late answers time to reach the screen.
        server.held.forEach { it.countDown() }
        repeat(30) { tick(); Thread.sleep(20) }
    }

    private fun shown(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    @Test
    fun anEarlierSearchAnsweringLastDoesNotReplaceTheNewerOne() {
        start()
        // Only the first search is held, so the later Coral search answers first and the Blue
        // answer arrives last once released.
        server.hold = { "search=Blue" in it }
        compose.onNode(hasSetTextAction()).performTextInput("Blue")
        settle()
        until("the first search sent") { server.held.size == 1 }
        compose.onNode(hasSetTextAction()).performTextReplacement("Coral")
        settle()
        see("Coral Garden")
        answerHeld()
        // After the stale Blue answer arrives, the Coral result must still be shown.
        assertTrue(shown("Coral Garden"))
    }

    @Test
    fun mapSitesAnsweringAfterTheListOrCentresShowDoNotReplaceThem() {
        // Far Reef lies far from the other sites but still appears in the list.
        server.addDiveSite("Far Reef", mapOf("latitude" to -60.0, "longitude" to 170.0))
        server.addDiveCenter("Dahab Divers", mapOf("latitude" to 28.5, "longitude" to 34.5))
        start()
        // Holds every map-sites request so its answer can be released after the screen has moved
        // on.
        server.hold = { "dive-sites/map" in it }
        clickDescription(R.string.explore_map)
        map()
        until("the map's sites asked for") { server.held.isNotEmpty() }
        // Back in list mode, the list must keep Far Reef after the held map answer arrives.
        clickDescription(R.string.explore_list)
        see("Far Reef")
        answerHeld()
        assertTrue(shown("Far Reef"))

        clickDescription(R.string.explore_map)
        // Entries released earlier are already at zero, so this waits for a fresh map request that
        // is still held.
        until("the map's sites asked for again") { server.held.any { it.count > 0 } }
        // Switching to centres must leave only the centre's marker, even after the held sites
        // answer is released.
        tap(string(R.string.explore_centers))
        until("the centre's marker") { markers(map()) == setOf("Dahab Divers") }
        answerHeld()
        assertEquals(setOf("Dahab Divers"), markers(map()))
    }

    @Test
    fun filterSheetAndSortReorderAndNarrowTheList() {
        start()
        // The default order puts Blue Hole above Coral Garden.
        assertTrue(top("Blue Hole") < top("Coral Garden"))
        clickDescription(R.string.explore_sort_title)
        tap(string(R.string.explore_sort_shallow_first))
        // Shallow first orders by maximum depth: 12, then 30, then 60 m.
        until("shallow first") { top("Coral Garden") < top("Thistlegorm") && top("Thistlegorm") < top("Blue Hole") }
        clickDescription(R.string.explore_filters_sheet_title)
        // The 4.5 rating filter drops Coral Garden (4.2) and keeps Thistlegorm (4.7) and Blue Hole
        // (4.9).
        tap("★ 4.5+")
        compose.onNodeWithText(string(R.string.explore_filter_apply)).performClick()
        settle()
        gone("Coral Garden")
        see("Thistlegorm")
        see("Blue Hole")
    }

    @Test
    fun centreAndShopOpenTheirPublicPages() {
        // The centre and the shop each open a public page that hides the Explore tabs, which the
        // gone checks detect.
        server.addDiveCenter("Dahab Divers", mapOf("city" to "Dahab", "country" to "Egypt"))
        server.addListedShop("Sea Gear", mapOf("city" to "Valletta", "country" to "Malta"))
        start()
        tap(string(R.string.explore_centers))
        tap("Dahab Divers")
        gone(string(R.string.explore_shops))
        // Back returns to Explore so the shops tab can be reached.
        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        tap(string(R.string.explore_shops))
        tap("Sea Gear")
        gone(string(R.string.explore_centers))
    }

    @Test
    fun mapModeShowsTheSitesInViewAndAMarkerOpensTheSheet() {
        server.addDiveSite("Far Reef", mapOf("latitude" to -60.0, "longitude" to 170.0))
        start()
        clickDescription(R.string.explore_map)
        val mv = map()
        val box = mv.boundingBox
        // The expected markers are the stub's sites whose coordinates fall inside the map's
        // current bounding box; the cast needs each seeded coordinate to be a Double.
        val inView = server.diveSites.filter { box.contains(it["latitude"] as Double, it["longitude"] as Double) }.map { it["name"] }.toSet()
        // Guards the check below: at least one site must be in view and Far Reef must be out of
        // it, so an equal marker set shows that only sites in the visible bounds were drawn.
        assertTrue(inView.isNotEmpty() && "Far Reef" !in inView)
        until("markers of the visible bounds") { markers(mv) == inView }
        tap(mv, mv.overlays.filterIsInstance<Marker>().first())
        // The sheet for the tapped site shows the max-depth label.
        see(string(R.string.explore_max_depth))
    }

    @Test
    fun fullscreenMapZoomsLocatesAndAMarkerOpensTheSheet() {
        start()
        // Opening the map full screen hides the sites tab.
        clickDescription(R.string.explore_action_open_map)
        see(string(R.string.explore_map_fullscreen_title))
        gone(string(R.string.explore_sites))
        val mv = map()
        until("all markers") { markers(mv) == setOf("Blue Hole", "Thistlegorm", "Coral Garden") }
        val zoom = mv.zoomLevelDouble
        // The map's controls have no labels: zoom in, zoom out and locate, top to bottom.
        val controls = compose.onAllNodes(hasClickAction() and !SemanticsMatcher.keyIsDefined(androidx.compose.ui.semantics.SemanticsProperties.ContentDescription)).fetchSemanticsNodes().sortedBy { it.boundsInRoot.top }
        // Clicks a control by its semantics id, since the controls have no text or description to
        // match on.
        fun press(i: Int) = compose.onNode(SemanticsMatcher("control $i") { it.id == controls[i].id }).performClick()
        press(0)
        until("zoomed in") { mv.zoomLevelDouble > zoom }
        deviceAt(35.0, 14.0)
        // Index 2 is the locate control; the device is first placed near Coral Garden (35.9,
        // 14.5), and the map centre must come within half a degree of that fix.
        press(2)
        until("centred on the user") { Math.abs(mv.mapCenter.latitude - 35.0) < 0.5 && Math.abs(mv.mapCenter.longitude - 14.0) < 0.5 }
        tap(mv, mv.overlays.filterIsInstance<Marker>().first { it.title == "Coral Garden" })
        see(string(R.string.explore_max_depth))
    }

    @Test
    fun siteSheetReportsAnInaccuracyThatShowsInMyContributions() {
        start()
        // Blue Hole's sheet shows its description, the only one seeded.
        tap("Blue Hole")
        see("A deep sinkhole")
        tap(string(R.string.dive_site_report_inaccuracy))
        compose.onNodeWithText(string(R.string.dive_site_contribution_message_label)).performTextInput("Depth is 110 m")
        settle()
        tap(string(R.string.dive_site_contribution_send))
        // Sending posts one contribution of type correction to the stub.
        until("sent") { server.diveSiteContributions.size == 1 }
        assertEquals("correction", server.diveSiteContributions[0]["type"])
        gone(string(R.string.dive_site_contribution_send))
        clickDescription(R.string.screen_my_dive_site_contributions)
        // My contributions lists the entry as its type and pending status, joined by a middle dot.
        see("${string(R.string.contribution_type_correction)} · ${string(R.string.contribution_status_pending)}")
    }

    @Test
    fun newSiteCanBeSentOnlyWithNameCountryAndCoordinates() {
        start()
        clickDescription(R.string.dive_site_contribution_suggest_new_cd)
        waitForText(string(R.string.dive_site_contribution_site_name))
        val send = compose.onNodeWithText(string(R.string.dive_site_contribution_send))
        compose.onNodeWithText(string(R.string.dive_site_contribution_site_name)).performTextInput("Canyon")
        settle()
        compose.onNodeWithText(string(R.string.explore_filter_country)).performTextInput("Egypt")
        settle()
        compose.onNodeWithText(string(R.string.dive_site_contribution_latitude)).performTextInput("28.6")
        settle()
        // With name, country and latitude filled but no longitude, send stays disabled.
        send.assertIsNotEnabled()
        compose.onNodeWithText(string(R.string.dive_site_contribution_longitude)).performTextInput("34.5")
        settle()
        send.assertIsEnabled().performClick()
        until("sent") { server.diveSiteContributions.size == 1 }
        // The stub holds the type and name as strings and the coordinates as numbers parsed from
        // the typed text.
        assertEquals(listOf("new_site", "Canyon", 28.6, 34.5), server.diveSiteContributions[0].let { listOf(it["type"], it["name"], it["latitude"], it["longitude"]) })
    }

    @Test
    fun badSitesAnswerShowsTheErrorAndRetryRecovers() {
        seed()
        // A string where a number is expected makes the sites load fail, so the screen offers
        // retry; restoring the number below lets retry load the list.
        server.diveSites[0]["depthMax"] = "deep"
        signedIn()
        launch()
        waitForText(string(R.string.common_retry))
        server.diveSites[0]["depthMax"] = 60
        tap(string(R.string.common_retry))
        see("Blue Hole")
    }
}
