/*
 * Runs dive-centre inventory flows through the real screens. Each test seeds items and maintenance
 * tickets straight into the stub's maps, signs in as a centre admin, waits for the admin home and
 * then deep-links to the route under test. Assertions read the stub's stored records, so each
 * action is judged by what reached the server. The last test uses InventoryRepository instead, to
 * cover an admin without a centre.
 */
package com.elronex.app.inventory

import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithContentDescription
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
import com.elronex.app.data.InventoryRepository
import com.elronex.app.data.remote.dto.InventoryItemLocal
import com.elronex.app.data.remote.dto.MaintenanceTicketLocal
import com.elronex.stub.addDiveCenter
import com.elronex.stub.inventoryItems
import com.elronex.stub.inventoryTickets
import java.time.Instant
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The inventory jobs of a dive-centre admin, from the app's start against the stub (the device store without a centre). */
@Config(qualifiers = "w411dp-h2000dp")  // tall enough that the lists show every row without scrolling
class InventoryTest : AppHarness() {
    /**
     * Created as each test instance is built, so every test gets its own centre, whose id the
     * seeds and the sign-in use.
     */
    private val center = server.addDiveCenter("Blue Reef")

    /**
     * With withCenter false the profile's centre id is null; the deep link is handled only after
     * the admin home is shown.
     */
    private fun start(route: String, withCenter: Boolean = true): ActivityScenario<MainActivity> {
        signedIn("admin@example.com", mapOf("role" to "DIVE_CENTER_ADMIN", "diveCenterId" to center.takeIf { withCenter },
            "diverProfile" to mapOf("onboardingCompleted" to true)))
        val s = launch()
        waitForText(string(R.string.admin_home_nav_title))
        app.handleDeepLink(Uri.parse("elronex://$route"))
        return s
    }

    /**
     * Items are mutable maps so their fields can change later; the borrower's name is set only for
     * issued items, and dueAt stays null unless given.
     */
    private fun seedItem(id: String, name: String, status: String = "available", dueAt: String? = null) {
        server.inventoryItems[id] = mutableMapOf("id" to id, "centerId" to center, "name" to name, "category" to "Regulator",
            "status" to status, "condition" to "good", "issuedToName" to "Ola".takeIf { status == "issued" }, "dueAt" to dueAt,
            "createdAt" to Instant.now().toString())
    }

    /**
     * Each ticket has one checklist entry and one opened event, which the ticket detail test looks
     * for.
     */
    private fun seedTicket(id: String, itemId: String, priority: String = "high") {
        server.inventoryTickets[id] = mutableMapOf("id" to id, "centerId" to center, "itemId" to itemId, "title" to "Leaking hose",
            "priority" to priority, "status" to "open", "createdAt" to Instant.now().toString(), "checklist" to listOf("O-rings"),
            "events" to listOf(mapOf("at" to "2026-01-01T10:00:00Z", "type" to "opened")))
    }

    private fun item(id: String) = server.inventoryItems.getValue(id)
    private fun field(label: Int, text: String) = compose.onNodeWithText(string(label)).performTextInput(text)

    @Test
    fun dashboardCountsItemsAndRaisesAlerts() {
        seedItem("i1", "Reg 7", status = "issued")
        seedItem("i2", "BCD M")
        seedTicket("t1", "i2")
        start("inventory")
        // One issued item without a due date and one high-priority ticket give a count of 1 in
        // each alert.
        waitForText(string(R.string.inventory_dashboard_alert_high_tickets, 1))
        waitForText(string(R.string.inventory_dashboard_alert_no_due, 1))
    }

    @Test
    fun itemIsAddedEditedCheckedOutAndCheckedIn() {
        start("inventory")
        click("List")
        compose.onNodeWithContentDescription(string(R.string.inventory_add_item)).performClick()
        settle()
        field(R.string.inventory_field_name, "Reg 7")
        click(string(R.string.common_save))
        click("Edit")
        compose.onNode(hasSetTextAction() and hasText("Reg 7")).performTextReplacement("Reg 8")
        settle()
        click(string(R.string.common_save))
        // Waits for the rename to reach the stub's only item.
        eventually { server.inventoryItems.values.singleOrNull()?.get("name") == "Reg 8" }
        click("Check out")
        field(R.string.inventory_checkout_issued_to, "Ola")
        click(string(R.string.common_save))
        waitForText(string(R.string.inventory_issued_to_line, "Ola"))
        // Checking out sets the item to issued on the stub, and the row shows the borrower.
        assertEquals("issued", server.inventoryItems.values.single()["status"])
        click("Check in")
        eventually { server.inventoryItems.values.single()["status"] == "available" }
    }

    @Test
    fun inspectionOpensATicketThatIsStartedAndCompleted() {
        seedItem("i1", "Reg 7")
        start("inventory")
        click("List")
        // The row's action, once the list has loaded, beside the tab of the same name.
        eventually { compose.onAllNodesWithText("Maintenance").fetchSemanticsNodes().size > 1 }
        // Index 1 is the row's action; saving the inspection opens a ticket and puts the item in
        // maintenance.
        compose.onAllNodesWithText("Maintenance")[1].performClick()
        settle()
        click(string(R.string.common_save))
        eventually { item("i1")["status"] == "maintenance" }
        // Index 0 is the tab, where the new ticket is started and then completed, which returns
        // the item to available.
        compose.onAllNodesWithText("Maintenance")[0].performClick()
        settle()
        click(string(R.string.inventory_ticket_start))
        eventually { server.inventoryTickets.values.single()["status"] == "in_progress" }
        click(string(R.string.inventory_ticket_complete))
        eventually { item("i1")["status"] == "available" }
    }

    @Test
    fun overdueFilterShowsOnlyLateItems() {
        // One due date long past and one far in the future; the overdue filter keeps only the
        // first.
        seedItem("i1", "Reg late", status = "issued", dueAt = "2020-01-01")
        seedItem("i2", "Reg fine", status = "issued", dueAt = "2999-01-01")
        start("inventory")
        click("List")
        click(string(R.string.inventory_filter_due_overdue))
        waitForText("Reg late")
        assertTrue(compose.onAllNodesWithText("Reg fine").fetchSemanticsNodes().isEmpty())
    }

    @Test
    fun reportIsSharedAsText() {
        seedItem("i1", "Reg 7")
        val s = start("inventory")
        click("Reports")
        waitForText("Regulator")
        compose.onNodeWithContentDescription(string(R.string.common_share)).performClick()
        settle()
        var chooser: Intent? = null
        s.onActivity { chooser = shadowOf(it).nextStartedActivity }
        val sent = chooser!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        // The shared report counts one item, and that item is available.
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT)!!.contains("Items: 1 (available 1"))
    }

    @Test
    fun itemDetailChecksInThenDeletesWithItsTickets() {
        seedItem("i1", "Reg 7", status = "issued")
        seedTicket("t1", "i1")
        start("inventory_item_detail/i1")
        waitForText("Leaking hose")
        click("Check-in")
        // The screen reloads after the check-in; its actions come back once the item is available.
        eventually { item("i1")["status"] == "available" &&
            compose.onAllNodesWithContentDescription("Delete Item").fetchSemanticsNodes().isNotEmpty() }
        assertEquals("available", item("i1")["status"])
        compose.onNodeWithContentDescription("Delete Item").press()
        click(string(R.string.common_delete))
        // Deleting the item on the stub also removes its ticket.
        eventually { server.inventoryItems.isEmpty() && server.inventoryTickets.isEmpty() }
    }

    @Test
    fun ticketDetailShowsChecklistAndTimelineAndOpensTheItem() {
        seedItem("i1", "Reg 7")
        seedTicket("t1", "i1")
        start("inventory_ticket_detail/t1")
        // The checklist entry is shown as a bullet line and the opened event in the timeline.
        waitForText("• O-rings")
        waitForText(string(R.string.inventory_ticket_event_opened))
        click(string(R.string.inventory_open_item))
        // Opening the item leads to its page with the tickets section.
        waitForText(string(R.string.inventory_item_tickets_title))
    }

    @Test
    fun withoutACentreTheItemIsDeletedFromTheDeviceWithItsTickets() {
        // Writes the item and its ticket to the device store before launch, since this admin has
        // no centre.
        val repo = InventoryRepository(app.graph)
        runBlocking {
            repo.saveItem(InventoryItemLocal("i1", "Local reg", "Regulator"))
            repo.saveTicket(MaintenanceTicketLocal("t1", "i1", "Leaking hose"))
        }
        start("inventory_item_detail/i1", withCenter = false)
        waitForText("Leaking hose")
        compose.onNodeWithContentDescription("Delete Item").press()
        click(string(R.string.common_delete))
        // Both the item and its ticket must be gone from the device store.
        eventually { runBlocking { repo.loadItems().isEmpty() && repo.loadTickets().isEmpty() } }
    }
}
