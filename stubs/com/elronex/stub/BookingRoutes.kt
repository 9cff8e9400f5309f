// Stand-in for the app's server (see StubServer.kt): booking a dive at a centre (its bookable services, creating a
// booking whose amount is computed from the stored prices, the user's own bookings) and a shop's public page.
package com.elronex.stub

import java.time.Instant
import java.time.LocalDate
import java.util.WeakHashMap

private val bookingStores = WeakHashMap<StubServer, MutableList<MutableMap<String, Any?>>>()

/** Bookings as created, each with its "userId". */
val StubServer.bookings: MutableList<MutableMap<String, Any?>>
    get() = synchronized(bookingStores) { bookingStores.getOrPut(this) { mutableListOf() } }

private fun price(svc: Map<String, Any?>): Double = ((svc["price"] as? Map<*, *>)?.get("amount") as? Number)?.toDouble() ?: 0.0

private fun isGear(svc: Map<String, Any?>) = svc["type"]?.toString().equals("gear", ignoreCase = true)

fun StubServer.bookingRoutes() {
    route("GET", "api/dive-centers/{id}/services") {
        centerServices.values.filter { it["centerId"] == params["id"] && it["isActive"] != false }
    }
    route("POST", "api/bookings") {
        val me = me()
        val b = body()
        val centerId = str("diveCenterId")
        if (diveCenters[centerId] == null) throw StubServer.HttpError(400, "unknown dive centre")
        val service = centerServices[str("serviceId")]?.takeIf { it["centerId"] == centerId && !isGear(it) && it["isActive"] != false }
            ?: throw StubServer.HttpError(400, "unknown service")
        val date = runCatching { LocalDate.parse(str("date")) }.getOrNull() ?: throw StubServer.HttpError(400, "date required")
        if (date.isBefore(LocalDate.now())) throw StubServer.HttpError(400, "date in the past")
        if (str("startTime").isBlank()) throw StubServer.HttpError(400, "time required")
        val people = (b["participants"] as? List<*>).orEmpty()
        if (people.isEmpty()) throw StubServer.HttpError(400, "participants required")
        val gear = (b["gearIds"] as? List<*>).orEmpty().map { id ->
            centerServices[id.toString()]?.takeIf { it["centerId"] == centerId && isGear(it) } ?: throw StubServer.HttpError(400, "unknown gear")
        }
        val method = (b["payment"] as? Map<*, *>)?.get("method")?.toString() ?: "onsite"
        val currency = (service["price"] as? Map<*, *>)?.get("currency")
        val amount = (price(service) + gear.sumOf { price(it) }) * people.size
        val booking = LinkedHashMap(b).apply {
            putAll(mapOf("id" to newId(), "userId" to me, "status" to "pending", "createdAt" to Instant.now().toString(),
                "payment" to mapOf("method" to method, "amount" to amount, "currency" to currency)))
        }
        bookings += booking
        booking
    }
    route("GET", "api/bookings/mine") {
        val me = me()
        bookings.filter { it["userId"] == me }.map {
            it + mapOf("centerName" to diveCenters[it["diveCenterId"]]?.get("name"), "serviceName" to centerServices[it["serviceId"]]?.get("name"))
        }
    }
    route("GET", "api/v1/shops/{id}") {
        val shop = listedShops.find { it["id"] == params["id"] } ?: throw StubServer.HttpError(404, "shop not found")
        mapOf("success" to true, "data" to shop)
    }
}
