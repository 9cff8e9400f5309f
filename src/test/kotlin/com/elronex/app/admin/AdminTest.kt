/*
 * Each test signs in an admin tied to a dive centre seeded on the stub server, launches
 * MainActivity, and reaches one admin screen either through a deep link or by hiding every tab but
 * one. Results are checked twice: once on screen, and once in stored state. That state is the stub
 * server's maps, JSON kept in the token store, or repositories built on app.graph and read with
 * runBlocking. The web panel and the centre map are Android WebViews, not Compose nodes, so
 * awaitWebView searches the view tree for them, and their loaded URL and headers are read through
 * Robolectric's shadow.
 */
package com.elronex.app.admin

import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import com.elronex.app.AppHarness
import com.elronex.app.MainActivity
import com.elronex.app.R
import com.elronex.app.data.AdminAffiliatedSitesRepository
import com.elronex.app.data.AdminBookingsRepository
import com.elronex.app.data.remote.dto.AdminBookingLocal
import com.elronex.app.ui.profile.DiveCenterMapActivity
import com.elronex.stub.addDiveCenter
import com.elronex.stub.addDiveSite
import com.elronex.stub.addListedShop
import com.elronex.stub.addUser
import com.elronex.stub.centerServices
import java.time.LocalDate
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf

/** The dive-centre admin's jobs, each from the app's start in the partner shell against the stub. */
@Config(qualifiers = "w411dp-h2000dp")
class AdminTest : AppHarness() {
    /**
     * JUnit 4 builds a new instance for each test method, so this initializer seeds a centre and
     * takes its id once per test.
     */
    private val center = server.addDiveCenter("Blue Reef", mapOf("city" to "Dahab", "phone" to "+20 100"))
    /**
     * Builds the stub user fields for the admin. diveCenterId ties the admin to the seeded centre,
     * and a completed diver onboarding lets sign-in go on to the shell. A null dashboard leaves
     * adminDashboard empty, and role can be swapped to test other roles.
     */
    private fun admin(dashboard: Map<String, Any?>? = null, role: String = "DIVE_CENTER_ADMIN") = mapOf(
        "role" to role, "diveCenterId" to center, "firstName" to "Ada",
        "diverProfile" to mapOf("onboardingCompleted" to true), "adminDashboard" to dashboard,
    )
    /**
     * An ISO yyyy-MM-dd date for local today, in the same format as the seeded booking dates, so
     * bk-1 falls on the calendar's current day.
     */
    private val today = LocalDate.now().toString()
    /**
     * Subtracting one key from this list gives hiddenTabs. For example, onlyTab("services") hides
     * the other ten of these eleven keys.
     */
    private val tabs = listOf("home", "schedule", "trips", "courses", "services", "chats", "explore", "feed", "photo", "alerts", "analytics")
    /** The tab bar shows only [tab] and profile. */
    private fun onlyTab(tab: String) = admin(mapOf("hiddenTabs" to tabs - tab))
    /**
     * Blocks the test thread until AdminBookingsRepository.loadAll returns every stored booking,
     * so assertions can read the local copy directly.
     */
    private fun bookings() = runBlocking { AdminBookingsRepository(app.graph).loadAll() }

    /** Signs the admin in, waits for [shown] (the admin home by default), then opens [route]. */
    private fun start(route: String? = null, fields: Map<String, Any?> = admin(), shown: Int = R.string.admin_home_nav_title): ActivityScenario<MainActivity> {
        signedIn("admin@example.com", fields)
        val s = launch()
        waitForText(string(shown))
        // The route opens only after the shown screen appears. A null route leaves the admin on
        // that screen.
        route?.let { app.handleDeepLink(Uri.parse("elronex://$it")) }
        return s
    }

    /**
     * Writes two bookings straight into the local store. bk-1 is pending today at 09:00, and bk-2
     * is confirmed 40 days ahead at 14:30. A day view should therefore list only the first, and
     * list mode both.
     */
    private fun seedBookings() = runBlocking {
        AdminBookingsRepository(app.graph).saveAll(listOf(
            AdminBookingLocal("bk-1", center, "svc", today, "09:00", 2, 120.0, "pending"),
            AdminBookingLocal("bk-2", center, "svc", LocalDate.now().plusDays(40).toString(), "14:30", 1, 60.0, "confirmed"),
        ))
    }

    @Test
    fun calendarShowsTheDaysBookingsThenAllInListMode() {
        seedBookings()
        // With only the schedule tab left, the shell opens on the booking calendar, so start waits
        // for that title instead of the admin home.
        start(fields = onlyTab("schedule"), shown = R.string.admin_booking_calendar_title)
        waitForText("09:00")
        // bk-2 lies 40 days ahead, so it must stay off today's day view until list mode is picked.
        assertTrue(compose.onAllNodesWithText("14:30").fetchSemanticsNodes().isEmpty())
        click(string(R.string.admin_booking_calendar_mode_list))
        waitForText("14:30")
    }

    @Test
    fun bookingManagementConfirmsAPendingBooking() {
        seedBookings()
        start("admin_booking_management")
        waitForText(string(R.string.admin_bookings_search_label))
        // Searching by id narrows the list to bk-1, whose 09:00 row opens its actions.
        compose.onNodeWithText(string(R.string.admin_bookings_search_label)).performTextInput("bk-1")
        settle()
        waitForText("09:00")
        click("09:00")
        click(string(R.string.admin_bookings_action_confirm))
        waitForText(string(R.string.admin_bookings_status_confirmed))
        // The on-screen status is not enough: the stored copy of bk-1 must read confirmed too.
        eventually { bookings().first { it.id == "bk-1" }.status == "confirmed" }
    }

    @Test
    fun shopDraftIsAddedBesideListedShopsThenDeleted() {
        server.addListedShop("Reef Shop")
        start("admin_shops_management")
        waitForText("Reef Shop")
        compose.onNodeWithContentDescription(string(R.string.admin_shops_add_draft)).performClick()
        settle()
        compose.onNodeWithText(string(R.string.admin_shops_field_name)).performTextInput("My Kiosk")
        settle()
        click(string(R.string.common_save))
        // The draft's delete icon appears only once the saved draft has a row, so its presence
        // marks the save as done.
        eventually("the draft's row") { compose.onAllNodesWithContentDescription(string(R.string.admin_shops_delete_draft)).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithContentDescription(string(R.string.admin_shops_delete_draft)).performClick()
        settle()
        eventually { compose.onAllNodesWithText("My Kiosk").fetchSemanticsNodes().isEmpty() }
        // After deletion, the token store's drafts JSON must be an empty array again, while the
        // server-listed shop is untouched.
        assertEquals("[]", runBlocking { app.graph.tokenStore.getAdminShopDraftsJson() })
    }

    @Test
    fun affiliatedSitesOfAPickedCentreAreSavedAtOnce() {
        val site = server.addDiveSite("Coral Garden")
        start("admin_affiliated_sites")
        // Picking the centre loads its sites. Selecting the shown sites is the only save step, so
        // the repository must soon return exactly the one seeded site id.
        click("Blue Reef")
        waitForText("Coral Garden")
        click(string(R.string.admin_affiliated_sites_select_shown))
        eventually { runBlocking { AdminAffiliatedSitesRepository(app.graph).getCenterSites(center) } == listOf(site) }
    }

    @Test
    fun servicesAreCreatedEditedAndDeleted() {
        start(fields = onlyTab("services"), shown = R.string.partner_tab_services)
        compose.onNodeWithContentDescription(string(R.string.admin_services_new)).performClick()
        settle()
        compose.onNodeWithText(string(R.string.admin_services_field_name)).performTextInput("Fun dive")
        settle()
        compose.onNodeWithText(string(R.string.admin_services_field_duration)).performTextInput("60")
        settle()
        click(string(R.string.common_save))
        // The first save has a name and duration but no price. It must stop at the price error,
        // and the single-service check below shows it added nothing.
        waitForText(string(R.string.admin_services_err_price))
        compose.onNodeWithText(string(R.string.admin_services_field_price)).performTextInput("45")
        settle()
        click(string(R.string.common_save))
        // A row shows the price with two decimals in EUR, then the duration, so an input of 45 and
        // 60 reads "45.00 EUR · 60 min".
        waitForText("45.00 EUR · 60 min")
        click("Fun dive")
        // Matches the editable field holding the name, not the list text of the same value.
        compose.onNode(hasSetTextAction() and hasText("Fun dive")).performTextReplacement("Night dive")
        settle()
        click(string(R.string.common_save))
        waitForText("Night dive")
        // Editing must change the one service on the stub, not add a second.
        assertEquals(listOf("Night dive"), server.centerServices.values.map { it["name"] })
        compose.onNodeWithContentDescription(string(R.string.common_delete)).performClick()
        settle()
        // The delete icon opens a confirmation, and that dialog's button is the last node reading
        // Delete.
        compose.onAllNodesWithText(string(R.string.common_delete)).onLast().performClick()
        settle()
        eventually { server.centerServices.isEmpty() }
    }

    @Test
    fun gearIsAddedItsStatusChangedAndFiltered() {
        start("admin_gear_management")
        waitForText(string(R.string.admin_gear_empty))
        compose.onNodeWithContentDescription(string(R.string.admin_gear_add)).performClick()
        settle()
        compose.onNodeWithText(string(R.string.admin_gear_name)).performTextInput("Reg 7")
        settle()
        click(string(R.string.common_save))
        waitForText("Reg 7")
        click(string(R.string.admin_gear_change_status))
        // The menu's entry, over the filter chip of the same name.
        click(string(R.string.admin_gear_status_maintenance))
        // The check is a substring match on the serialized gear JSON, so the stored item must
        // carry exactly "status":"maintenance".
        eventually { runBlocking { app.graph.tokenStore.getAdminGearItemsJson() }.orEmpty().contains("\"status\":\"maintenance\"") }
        // The issued filter now hides the only item, which is in maintenance, so the empty text
        // shows again.
        click(string(R.string.admin_gear_status_issued))
        waitForText(string(R.string.admin_gear_empty))
    }

    @Test
    fun instructorIsAssignedFromTheUserSearchThenUnassigned() {
        server.addUser("ina@example.com", "secret123", mapOf("firstName" to "Ina", "lastName" to "Deep"))
        // The instructor screen's route carries the seeded centre's id.
        start("center_instructors/$center")
        waitForText(string(R.string.admin_center_instructors_empty))
        compose.onNodeWithContentDescription(string(R.string.admin_center_instructors_assign)).performClick()
        settle()
        compose.onNodeWithText(string(R.string.admin_center_instructors_assign_search)).performTextInput("Ina")
        settle()
        // The found user's row, whose button is the last "Assign" (under the dialog's title).
        waitForText("Ina Deep")
        click(string(R.string.admin_center_instructors_assign_action))
        waitForText("Ina Deep")
        // The assignment is checked in the token store's stored instructors JSON, not on the stub.
        eventually { runBlocking { app.graph.tokenStore.getAdminCenterInstructorsJson() }.orEmpty().contains("Ina") }
        click(string(R.string.admin_center_instructors_unassign))
        waitForText(string(R.string.admin_center_instructors_empty))
    }

    @Test
    fun dashboardHidesTheQuickActionsBlock() {
        start(fields = onlyTab("home"))
        waitForText(string(R.string.admin_quick_action_instructors))
        click(string(R.string.admin_dashboard_customize))
        // The first toggle that has a sibling reading the quick-actions label is taken as that
        // block's switch.
        compose.onAllNodes(isToggleable() and hasAnySibling(hasText(string(R.string.admin_panel_show_quick)))).onFirst().performClick()
        // Done right after the change: the answer still reaches the home.
        click(string(R.string.common_done))
        // The change must reach the stub: the admin user's adminDashboard map gets quick set to
        // false.
        eventually { (server.users.values.first { it["email"] == "admin@example.com" }["adminDashboard"] as? Map<*, *>)?.get("quick") == false }
        waitForText(string(R.string.admin_home_calendar))
        eventually("quick actions hidden") { compose.onAllNodesWithText(string(R.string.admin_home_quick_actions)).fetchSemanticsNodes().isEmpty() }
    }

    @Test
    fun superAdminWebPanelOpensTheSiteWithTheSession() {
        // A SUPER_ADMIN lands on the web panel rather than the admin home, so start waits for the
        // panel's title.
        val s = start(fields = admin(role = "SUPER_ADMIN"), shown = R.string.admin_web_panel_title)
        // onActivity runs its block before returning, so v holds the decor view when it is read.
        // v!! fails only if the block never ran.
        val web = awaitWebView { var v: View? = null; s.onActivity { v = it.window.decorView }; v!! }
        assertTrue(shadowOf(web).lastLoadedUrl.startsWith(server.baseUrl))
        // The session goes with the page load as a Bearer Authorization header, whose token must
        // start with the "a-" prefix the test expects from the stub.
        assertTrue(shadowOf(web).lastAdditionalHttpHeaders["Authorization"]!!.startsWith("Bearer a-"))
    }

    @Test
    fun centreProfileShowsItsCentreAndOpensThePublicMap() {
        val s = start("dive_center_admin_profile")
        waitForText("Blue Reef")
        waitForText("+20 100")
        click(string(R.string.explore_show_on_map))
        var intent: android.content.Intent? = null
        // The map is a separate activity. Its intent is taken from the shadow's record of started
        // activities, since Robolectric does not launch it.
        s.onActivity { intent = shadowOf(it).nextStartedActivity }
        assertEquals(DiveCenterMapActivity::class.java.name, intent!!.component?.className)
        // Builds the map activity by hand from the captured intent and runs it through
        // Robolectric's setup lifecycle.
        val map = Robolectric.buildActivity(DiveCenterMapActivity::class.java, intent!!).setup().get()
        val web = awaitWebView { map.window.decorView }
        // The public map page's URL carries the centre as a diveCenterId parameter.
        assertTrue(shadowOf(web).lastLoadedUrl.contains("diveCenterId=$center"))
    }

    /**
     * Polls for up to 10 seconds of wall time. Each round calls root() again, since the tree can
     * change, searches it, advances the harness with tick and sleeps 10 ms. If no WebView ever
     * appears it throws AssertionError.
     */
    private fun awaitWebView(root: () -> View): WebView {
        val end = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < end) {
            findWebView(root())?.let { return it }
            tick()
            Thread.sleep(10)
        }
        throw AssertionError("no WebView")
    }

    /**
     * A depth-first search that returns the first WebView in child order. Views that are not
     * groups end their branch with null.
     */
    private fun findWebView(v: View): WebView? = when (v) {
        is WebView -> v
        is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { findWebView(v.getChildAt(it)) }
        else -> null
    }
}
