/*
 * End-to-end tests of the partner portal. Each test signs in a user with a partner role, launches
 * the app and works through one tool, while the stub server or local storage records the result.
 * start picks the role, the screen text to wait for and, through hiddenTabs, the only admin tab
 * left visible. Schedule and analytics bookings are written into local storage with
 * AdminBookingsRepository. Courses and inventory live on the stub server, and shop products and
 * orders are checked as JSON in the token store.
 */
package com.elronex.app.partner

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.elronex.app.AppHarness
import com.elronex.app.R
import com.elronex.app.data.AdminBookingsRepository
import com.elronex.app.data.remote.dto.AdminBookingLocal
import com.elronex.app.ui.admin.formatCurrency
import com.elronex.stub.addCourse
import com.elronex.stub.addDiveCenter
import com.elronex.stub.centerCourses
import com.elronex.stub.inventoryItems
import com.elronex.stub.inventoryTickets
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Locale
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** The partner tools (courses, course editor, instructor schedule, shop ledger, KPIs), each from the app's start. */
class PartnerTest : AppHarness() {
    /**
     * A fresh dive centre is added to the stub server for each test instance; its id is the
     * default partnerId.
     */
    private val center = server.addDiveCenter("Blue Reef")
    /**
     * Every admin dashboard tab key; start hides all of them except one.
     */
    private val tabs = listOf("home", "schedule", "trips", "courses", "services", "chats", "explore", "feed", "photo", "alerts", "analytics")
    /**
     * Today's date in ISO form, the form the bookings' date field uses.
     */
    private val today = LocalDate.now().toString()

    /**
     * Signs in with the role and partner id, launches, and waits for the given string resource.
     * With tab "courses", hiddenTabs lists the other ten keys; with tab null, adminDashboard is
     * null.
     */
    private fun start(role: String, shown: Int, tab: String? = null, partnerId: String = center) {
        signedIn("partner@example.com", mapOf("role" to role, "diveCenterId" to partnerId,
            "diverProfile" to mapOf("onboardingCompleted" to true), "adminDashboard" to tab?.let { mapOf("hiddenTabs" to tabs - it) }))
        launch()
        waitForText(string(shown))
    }

    /**
     * Reads the course's current state from the server, so assertions see what the app sent.
     */
    private fun course(id: String) = server.centerCourses.first { it["id"] == id }
    /** Clicks the screen's node with [text] (the first: a closing dialog may still show the same text). */
    private fun scrollClick(text: String) { waitForText(text); compose.onAllNodesWithText(text).onFirst().press() }
    /**
     * Types into the field labelled with the given string resource.
     */
    private fun type(label: Int, text: String) = compose.onNodeWithText(string(label)).performTextInput(text)
    /**
     * Writes the bookings into local storage before launch, so the screens read them from the
     * device.
     */
    private fun seedBookings(vararg b: AdminBookingLocal) = runBlocking { AdminBookingsRepository(app.graph).saveAll(b.toList()) }

    @Test
    fun courseIsArchivedAndUnarchived() {
        val id = server.addCourse(center, "Open Water")
        start("DIVE_CENTER_ADMIN", R.string.partner_courses_header, "courses")
        waitForText("Open Water")
        click(string(R.string.partner_courses_archive))
        waitForText(string(R.string.partner_courses_unarchive))
        // After each toggle, the server must hold the new status.
        assertEquals("archived", course(id)["status"])
        click(string(R.string.partner_courses_unarchive))
        waitForText(string(R.string.partner_courses_archive))
        assertEquals("active", course(id)["status"])
    }

    @Test
    fun courseIsCreatedWithLevelReorderedModulesPrerequisiteAndSystem() {
        start("DIVE_CENTER_ADMIN", R.string.partner_courses_header, "courses")
        click(string(R.string.partner_courses_create))
        waitForText(string(R.string.partner_courses_field_name))
        type(R.string.partner_courses_field_name, "Nitrox")
        scrollClick(string(R.string.partner_courses_level_basic))
        click(string(R.string.partner_courses_level_advanced))
        // Modules are added in the order Theory, then Dive.
        for (title in listOf("Theory", "Dive")) {
            scrollClick(string(R.string.partner_courses_add_module))
            type(R.string.partner_courses_module_title, title)
            click("OK")
        }
        waitForText("Dive")
        // The only enabled buttons without text: the first module's "down" and the second's "up", both a swap.
        val bare = SemanticsMatcher("no text") { SemanticsProperties.Text !in it.config && SemanticsProperties.ContentDescription !in it.config }
        // Clicking this button swaps the pair, which is why the server receives Dive before
        // Theory.
        compose.onAllNodes(bare and hasClickAction() and isEnabled()).onFirst().press()
        settle()
        scrollClick(string(R.string.partner_courses_add_prerequisite))
        type(R.string.partner_courses_prerequisite_hint, "AOWD")
        click("OK")
        scrollClick(string(R.string.partner_courses_add_training_system))
        click("SSI")
        click(string(R.string.common_save))
        waitForText(string(R.string.partner_courses_header))
        waitForText("Nitrox")
        val saved = server.centerCourses.single { it["name"] == "Nitrox" }
        assertEquals("advanced", saved["level"])
        assertEquals(listOf("Dive", "Theory"), (saved["modules"] as List<*>).map { (it as Map<*, *>)["title"] })
        assertEquals(listOf("AOWD"), saved["prerequisites"])
        assertEquals(listOf("SSI"), saved["trainingSystems"])
    }

    @Test
    fun courseIsEditedFromItsCard() {
        val id = server.addCourse(center, "Open Water", mapOf("modules" to listOf(mapOf("title" to "Pool", "moduleType" to "confined", "duration" to 3))))
        start("DIVE_CENTER_ADMIN", R.string.partner_courses_header, "courses")
        click(string(R.string.partner_courses_edit))
        waitForText("Pool")
        // Replaces only the editable field that holds the name, leaving the Pool module untouched.
        compose.onNode(hasSetTextAction() and hasText("Open Water")).performTextReplacement("Open Water Pro")
        settle()
        click(string(R.string.common_save))
        // Polls the server until the rename is saved and the single module is still there.
        eventually { course(id)["name"] == "Open Water Pro" && (course(id)["modules"] as List<*>).size == 1 }
    }

    @Test
    fun instructorScheduleShowsTheDayThenAllInListMode() {
        // One booking today, and one 40 days ahead that falls outside today's day view.
        seedBookings(AdminBookingLocal("b1", center, null, today, "09:00", 1, 50.0, "pending"),
            AdminBookingLocal("b2", center, null, LocalDate.now().plusDays(40).toString(), "14:30", 1, 50.0, "confirmed"))
        start("INSTRUCTOR", R.string.partner_portal_instructor_title)
        click(string(R.string.partner_tab_schedule))
        waitForText("09:00")
        // Day mode lists only today's booking.
        assertTrue(compose.onAllNodesWithText("14:30").fetchSemanticsNodes().isEmpty())
        click(string(R.string.partner_schedule_mode_list))
        waitForText("14:30")
    }

    @Test
    fun instructorSchedulePickerShowsThePickedDaysBookings() {
        val now = LocalDate.now()
        // Picks a neighbouring day in the same month. A day below 28 plus one is at most 28, and a
        // day of 28 or later minus one is at least 27, so the picker never has to change month.
        val other = if (now.dayOfMonth < 28) now.plusDays(1) else now.minusDays(1)
        seedBookings(AdminBookingLocal("b1", center, null, today, "09:00", 1, 50.0, "pending"),
            AdminBookingLocal("b2", center, null, other.toString(), "11:15", 1, 50.0, "confirmed"))
        start("INSTRUCTOR", R.string.partner_portal_instructor_title)
        click(string(R.string.partner_tab_schedule))
        waitForText("09:00")
        // The date button's text includes today's date.
        click(string(R.string.partner_schedule_pick_date, today))
        // Clicks the other day by its US English month name and day followed by a comma, for
        // example "March 5,".
        click(other.format(DateTimeFormatter.ofPattern("MMMM d,", Locale.US)))
        click(string(android.R.string.ok))
        waitForText("11:15")
        // After the pick, only the other day's booking is listed.
        assertTrue(compose.onAllNodesWithText("09:00").fetchSemanticsNodes().isEmpty())
    }

    private fun openShopTab(label: Int) {
        // A shop admin under partner id shop-1, not the dive centre.
        start("SHOP_ADMIN", R.string.partner_portal_shop_title, partnerId = "shop-1")
        // Takes the first clickable node with the label, since the same text may also appear on
        // nodes that are not clickable.
        compose.onAllNodes(hasText(string(label)) and hasClickAction()).onFirst().performClick()
        settle()
    }

    @Test
    fun shopProductIsCreatedThenArchived() {
        openShopTab(R.string.shop_tab_products)
        click(string(R.string.shop_products_create))
        type(R.string.shop_products_field_name, "Mask")
        type(R.string.shop_products_field_price, "49.5")
        type(R.string.shop_products_field_stock, "3")
        click(string(R.string.common_save))
        // The new product's card shows its stock of 3.
        waitForText("stock 3")
        click(string(R.string.shop_products_archive))
        waitForText(string(R.string.shop_products_unarchive))
        // Products are kept as JSON in the token store, and the archived status must be written
        // there.
        assertTrue(runBlocking { app.graph.tokenStore.getShopProductsJson() }!!.contains("\"status\":\"archived\""))
    }

    @Test
    fun shopOrderIsCreatedEditedAndFiltered() {
        openShopTab(R.string.shop_tab_orders)
        click(string(R.string.shop_orders_create))
        type(R.string.shop_orders_field_customer, "Maria Lopez")
        type(R.string.shop_orders_field_items, "2")
        click(string(R.string.common_save))
        // Opens the created order to edit its status.
        click("Maria Lopez")
        // The dialog's choice (the last one), over the filter chip of the same name.
        click(string(R.string.shop_order_status_shipped))
        click(string(R.string.common_save))
        // Polls the stored orders JSON until the shipped status is saved.
        eventually { runBlocking { app.graph.tokenStore.getShopOrdersJson() }.orEmpty().contains("\"status\":\"shipped\"") }
        // The dialog closes after the reload; then only the filter chip is left.
        eventually { compose.onAllNodesWithText(string(R.string.shop_order_status_paid)).fetchSemanticsNodes().size == 1 }
        click(string(R.string.shop_order_status_paid))
        // The only order is now shipped, so filtering on paid leaves the empty filtered message.
        waitForText(string(R.string.shop_orders_empty_filtered))
    }

    @Test
    fun analyticsCountsOnlyCompletedRevenueAndTheCentresInventory() {
        // A completed booking of 100 and a pending one of 20: only the 100 may show as revenue.
        seedBookings(AdminBookingLocal("b1", center, null, today, "09:00", 1, 100.0, "completed"),
            AdminBookingLocal("b2", center, null, today, "10:00", 1, 20.0, "pending"))
        // An issued item with one open high-priority ticket, both belonging to the centre.
        server.inventoryItems["i1"] = mutableMapOf("id" to "i1", "centerId" to center, "name" to "Reg", "status" to "issued")
        server.inventoryTickets["t1"] = mutableMapOf("id" to "t1", "centerId" to center, "itemId" to "i1", "priority" to "high", "status" to "open")
        start("DIVE_CENTER_ADMIN", R.string.partner_analytics_title, "analytics")
        waitForText(formatCurrency(100.0))
        waitForText(string(R.string.partner_analytics_inventory_high_tickets))
        // No unavailable message means the screen's data loaded.
        assertTrue(compose.onAllNodesWithText(string(R.string.partner_analytics_errors_unavailable)).fetchSemanticsNodes().isEmpty())
    }
}
