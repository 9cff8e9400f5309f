/*
 * Seeds a dive centre and three active EUR services straight into the stub's maps, then drives the
 * booking wizard, the my-bookings list and the public shop page through ProfileHarness's start.
 * The wizard test checks both the booking the stub received and the copy cached for the admin
 * calendar, which must use the same field names.
 */
package com.elronex.app.booking

import androidx.compose.ui.test.onAllNodesWithText
import com.elronex.app.R
import com.elronex.app.data.AdminBookingsRepository
import com.elronex.app.profile.ProfileHarness
import com.elronex.stub.addDiveCenter
import com.elronex.stub.addListedShop
import com.elronex.stub.bookings
import com.elronex.stub.centerServices
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test

/** Booking a dive, my bookings and a shop's public page, from the app's start against the stub. */
class BookingTest : ProfileHarness() {
    /**
     * Property initializers run in order, so center exists before the services refer to it.
     */
    private val center = server.addDiveCenter("Blue Reef")
    private val funDive = service("Fun dive", "dive", 50.0)
    private val nightDive = service("Night dive", "dive", 70.0)

    /**
     * The gear service is seeded here because no test refers to its id.
     */
    init {
        service("Fins", "gear", 10.0)
    }

    /**
     * Writes the service map under a fresh stub id and returns that id. The price is an amount and
     * currency pair.
     */
    private fun service(name: String, type: String, price: Double): String = server.newId().also {
        server.centerServices[it] = mutableMapOf("id" to it, "centerId" to center, "name" to name, "type" to type,
            "price" to mapOf("amount" to price, "currency" to "EUR"), "isActive" to true)
    }

    @Test
    fun wizardBooksServiceWithGearAndRecordsPaymentChoice() {
        // The wizard route takes the centre id followed by three more segments, each passed here
        // as "-".
        start("elronex://booking_wizard/$center/-/-/-")
        tap(s(R.string.booking_next))
        tap(s(R.string.booking_next))
        // Moving on with no service picked must stop at the select-service error.
        waitForText(s(R.string.booking_error_select_service))
        tap("Fun dive · 50.00 EUR")
        tap(s(R.string.booking_next))
        tap(s(R.string.booking_next))
        tap(s(R.string.booking_pick_date))
        tapLast(s(R.string.booking_confirm))
        tap("10:30")
        tap(s(R.string.booking_next))
        waitForText("Ana Reef")
        tap(s(R.string.booking_next))
        tap("Fins · 10.00 EUR")
        tap(s(R.string.booking_next))
        tap(s(R.string.booking_pay_online))
        tap(s(R.string.booking_next))
        // The total is the dive plus the gear: 50 + 10 = 60.00 EUR.
        waitForText("${s(R.string.booking_summary_line_total)}: 60.00 EUR")
        tap(s(R.string.booking_confirm))
        waitForText(s(R.string.booking_confirmed_title))
        val sent = server.bookings.single()
        assertEquals(mapOf("method" to "online", "amount" to 60.0, "currency" to "EUR"), sent["payment"])
        // The admin calendar reads the cached copy under the same names the wizard wrote.
        val cached = runBlocking { AdminBookingsRepository(app.graph).loadAll() }.single()
        assertEquals(listOf(center, "10:30", 60.0), listOf(cached.diveCenterId, cached.startTime, cached.amount))
        click(s(R.string.screen_my_bookings))
        waitForText("Blue Reef · Fun dive")
    }

    @Test
    fun myBookingsFiltersByStatusAndOpensDetail() {
        val me = start()
        // Puts two bookings for the signed-in user straight onto the stub, one pending and one
        // cancelled, at the same date and time.
        listOf(funDive to "pending", nightDive to "cancelled").forEach { (svc, status) ->
            server.bookings += mutableMapOf("id" to "b-$status", "userId" to me, "diveCenterId" to center, "serviceId" to svc,
                "date" to "2027-01-10", "startTime" to "08:00", "participants" to listOf(mapOf("name" to "Ana Reef")),
                "payment" to mapOf("method" to "onsite", "amount" to 50.0), "status" to status)
        }
        tap(s(R.string.screen_my_bookings))
        waitForText("Blue Reef · Fun dive")
        // The cancelled status filter must hide the pending booking's row.
        tap(s(R.string.admin_bookings_status_cancelled))
        waitForText("Blue Reef · Night dive")
        assertEquals(0, compose.onAllNodesWithText("Blue Reef · Fun dive").fetchSemanticsNodes().size)
        tap("Blue Reef · Night dive")
        waitForText("${s(R.string.my_bookings_sheet_row_id)}: b-cancelled")
    }

    @Test
    fun shopPageShowsTheListedShop() {
        val shop = server.addListedShop("Coral Gear", mapOf("description" to "Fins and masks", "city" to "Dahab", "website" to "coral.example"))
        start("elronex://shop_public/$shop")
        waitForText("Fins and masks")
        waitForText(s(R.string.shop_open_website))
    }

    @Test
    fun unknownShopShowsNotFound() {
        start("elronex://shop_public/nope")
        waitForText(s(R.string.shop_public_not_found))
    }
}
