/*
 * Covers trips from a diver's side and from a centre admin's side. Tests cover the list with its
 * KPI line and full filter, joining from the detail, creating through the checked form, editing,
 * and deleting. The properties seed one centre and a date 30 days ahead. dailyTrip adds a one-day
 * trip in Egypt with 8 spots and merges each test's overrides. booked supplies one participant,
 * and admin signs in as that centre's admin. Screens open either by launch plus a deep link
 * through open, or through the partner trips tab.
 */
package com.elronex.app.trips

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
import com.elronex.app.AppHarness
import com.elronex.app.R
import com.elronex.stub.addDiveCenter
import com.elronex.stub.addTrip
import com.elronex.stub.trips
import java.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** Trips from the app's start: the list, the detail and joining, creating, editing and deleting a centre's trips. */
class TripsTest : AppHarness() {
    private val soon = LocalDate.now().plusDays(30).toString()
    private val center = server.addDiveCenter("Blue Reef")

    /**
     * In the map sum, fields wins on duplicate keys, so mapOf("totalSpots" to 1) replaces the
     * default 8.
     */
    private fun dailyTrip(region: String, fields: Map<String, Any?> = emptyMap()) = server.addTrip(
        center,
        mapOf("tripType" to "daily", "country" to "Egypt", "region" to region, "hotelLabel" to "Coral Inn", "startDate" to soon,
            "endDate" to soon, "totalSpots" to 8) + fields,
    )

    /**
     * One participant, Ann with userId u1, enough to fill a one-spot trip or to mark a trip as
     * booked.
     */
    private fun booked() = mapOf("participants" to mutableListOf(mapOf("userId" to "u1", "name" to "Ann")))

    private fun admin() = signedIn("admin@example.com", mapOf("role" to "DIVE_CENTER_ADMIN", "diveCenterId" to center,
        "diverProfile" to mapOf("onboardingCompleted" to true)))

    private fun open(route: String) {
        launch()
        app.handleDeepLink(Uri.parse("elronex://$route"))
    }

    /**
     * onNodeWithText expects exactly one node with the text. The wait comes first so the press
     * does not run before the node exists.
     */
    private fun clickExact(text: String) {
        waitForText(text)
        compose.onNodeWithText(text).press()
        settle()
    }

    /**
     * Finds the field by its label text and types into it. This fails if the label appears on more
     * than one node.
     */
    private fun type(label: String, text: String) = compose.onNodeWithText(label).performTextInput(text)

    /**
     * Substring match, so "Hurghada, Egypt" counts as gone only when no node contains it at all.
     */
    private fun gone(text: String) = compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isEmpty()

    @Test
    fun listShowsKpiAndFiltersFullTrips() {
        dailyTrip("Hurghada")
        // Dahab's one spot is taken by booked()'s participant, so it is full. Hurghada, with 8
        // spots and none taken, is not.
        dailyTrip("Dahab", mapOf("totalSpots" to 1) + booked())
        signedIn()
        open("trips")
        waitForText(string(R.string.trip_list_kpi_line, 2, 1, 1))
        clickExact(string(R.string.trip_list_filter_full))
        // After the full filter, only Dahab may remain listed.
        eventually("filtering") { gone("Hurghada, Egypt") }
        waitForText("Dahab, Egypt")
    }

    @Test
    fun joiningATripAddsTheDiver() {
        val trip = dailyTrip("Hurghada")
        val me = signedIn()
        open("trip_detail/$trip")
        clickExact(string(R.string.trip_join_reserve_button))
        clickExact(string(R.string.trip_join_confirm))
        waitForText(string(R.string.trip_join_success_title))
        // The trip's participants must hold exactly one userId, the signed-in diver's.
        assertEquals(listOf(me), (server.trips.getValue(trip)["participants"] as List<*>).map { (it as Map<*, *>)["userId"] })
    }

    @Test
    fun adminCreatesATripAfterTheFormIsChecked() {
        admin()
        launch()
        click(string(R.string.partner_tab_trips))
        waitForText(string(R.string.trip_management_title))
        compose.onNodeWithContentDescription(string(R.string.trip_create_cd_fab)).performClick()
        settle()
        // Submitting the empty form must show the country error instead of creating a trip.
        clickExact(string(R.string.trip_create_submit))
        waitForText(string(R.string.trip_create_err_country))
        type(string(R.string.trip_create_country), "Egypt")
        type(string(R.string.trip_create_region), "Marsa Alam")
        // Dates are typed as ISO text, the format LocalDate.toString gives.
        type(string(R.string.trip_create_start_date), soon)
        type(string(R.string.trip_create_end_date), soon)
        type(string(R.string.trip_create_hotel_label), "Coral Inn")
        type(string(R.string.trip_create_description), "Reef days")
        type(string(R.string.trip_create_total_spots), "6")
        clickExact(string(R.string.trip_create_submit))
        waitForText("Marsa Alam, Egypt")
        // single() fails unless exactly one trip exists, which holds because this test seeds none.
        val trip = server.trips.values.single()
        // The test never enters a centre, yet the trip must carry the admin's diveCenterId.
        assertEquals(center, trip["diveCenterId"])
        assertEquals("Coral Inn", trip["hotelLabel"])
    }

    @Test
    fun managerEditsTheTripFromItsDetail() {
        val trip = dailyTrip("Hurghada", mapOf("description" to "Reef days"))
        admin()
        open("trip_detail/$trip")
        clickExact(string(R.string.trip_manage_edit))
        // The hint shows that the centre cannot be changed. The region field is then found as the
        // editable node showing Hurghada.
        waitForText(string(R.string.trip_edit_center_locked_hint))
        waitForText("Hurghada")
        compose.onNode(hasSetTextAction() and hasText("Hurghada")).performTextReplacement("Safaga")
        settle()
        clickExact(string(R.string.trip_edit_submit))
        eventually("the edit saved") { server.trips.getValue(trip)["region"] == "Safaga" }
        // A field the test did not edit keeps its value after saving.
        assertEquals("Coral Inn", server.trips.getValue(trip)["hotelLabel"])
    }

    @Test
    fun centreDeletesAFreeTripButNotABookedOne() {
        val free = dailyTrip("Hurghada")
        // Dahab starts 40 days out, after Hurghada's 30. delete(1) below relies on it being the
        // second delete icon.
        val booked = dailyTrip("Dahab", mapOf("startDate" to LocalDate.now().plusDays(40).toString()) + booked())
        admin()
        launch()
        click(string(R.string.partner_tab_trips))
        waitForText("Dahab, Egypt")
        // Presses the delete icon at index, then confirms in the dialog.
        fun delete(index: Int) {
            compose.onAllNodesWithContentDescription(string(R.string.trip_delete_cd))[index].performClick()
            settle()
            clickExact(string(R.string.common_delete))
        }
        delete(1)
        // A trip with a participant is refused with the bookings message.
        waitForText(string(R.string.trip_delete_blocked_bookings))
        delete(0)
        eventually("deleting") { gone("Hurghada, Egypt") }
        // Only the free trip may leave the server's trips; the booked one stays.
        assertTrue(booked in server.trips && free !in server.trips)
    }
}
