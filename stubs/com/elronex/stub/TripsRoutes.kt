// Stand-in for the app's server (see StubServer.kt): trips and joining them, dive centres' public pages
// (centre, instructors, courses) and reviews.
package com.elronex.stub

import java.time.Instant
import java.util.WeakHashMap

private class TripsStore {
    val trips = LinkedHashMap<String, MutableMap<String, Any?>>()
    val centers = LinkedHashMap<String, MutableMap<String, Any?>>()
    val courses = mutableListOf<MutableMap<String, Any?>>()
    val reviews = mutableListOf<MutableMap<String, Any?>>()
}

private val tripsStores = WeakHashMap<StubServer, TripsStore>()
private val StubServer.tripsStore: TripsStore get() = synchronized(tripsStores) { tripsStores.getOrPut(this) { TripsStore() } }

/** Dive centres by id, each a JSON-like map as GET dive-centers/{id} returns it. */
val StubServer.diveCenters: MutableMap<String, MutableMap<String, Any?>> get() = tripsStore.centers

/** Trips by id; "participants" holds the joined users. */
val StubServer.trips: MutableMap<String, MutableMap<String, Any?>> get() = tripsStore.trips

fun StubServer.addDiveCenter(name: String, fields: Map<String, Any?> = emptyMap()): String {
    val id = newId()
    diveCenters[id] = linkedMapOf<String, Any?>("id" to id, "name" to name).apply { putAll(fields - "id") }
    return id
}

/** Every centre's courses; each has "centerId" and "status". */
val StubServer.centerCourses: MutableList<MutableMap<String, Any?>> get() = tripsStore.courses

/** A course of a centre; status "active" unless given. */
fun StubServer.addCourse(centerId: String, name: String, fields: Map<String, Any?> = emptyMap()): String {
    val id = newId()
    tripsStore.courses += linkedMapOf<String, Any?>("id" to id, "centerId" to centerId, "name" to name, "status" to "active")
        .apply { putAll(fields - "id") }
    return id
}

/** A trip organised by the centre, as a centre admin's create makes it. */
fun StubServer.addTrip(centerId: String, fields: Map<String, Any?> = emptyMap()): String {
    val id = newId()
    trips[id] = linkedMapOf<String, Any?>("id" to id, "diveCenterId" to centerId, "organizerType" to "dive_center",
        "organizerId" to centerId, "totalSpots" to 10, "participants" to mutableListOf<Map<String, Any?>>()).apply { putAll(fields - "id") }
    return id
}

private fun StubServer.userName(userId: String): String {
    val u = users[userId] ?: return ""
    return listOfNotNull(u["firstName"], u["lastName"]).joinToString(" ").ifBlank { u["email"]?.toString().orEmpty() }
}

@Suppress("UNCHECKED_CAST")
private fun participantsOf(trip: Map<String, Any?>) = trip["participants"] as MutableList<Map<String, Any?>>

private fun tripAnswer(trip: Map<String, Any?>): Map<String, Any?> {
    val total = (trip["totalSpots"] as? Number)?.toInt() ?: 0
    return trip + ("freeSpots" to (total - participantsOf(trip).size).coerceAtLeast(0))
}

/** The trip, when the signed-in user may change it: its creator or an admin of its centre. */
private fun StubServer.managedTrip(call: StubServer.Call): MutableMap<String, Any?> {
    val trip = trips[call.params["id"]] ?: throw StubServer.HttpError(404, "trip not found")
    val me = call.me()
    if (trip["createdBy"] != me && (trip["diveCenterId"] == null || users[me]?.get("diveCenterId") != trip["diveCenterId"])) {
        throw StubServer.HttpError(403, "not your trip")
    }
    return trip
}

private val fixedTripKeys = setOf("id", "participants", "organizerType", "organizerId", "createdBy", "freeSpots")

fun StubServer.tripsRoutes() {
    route("GET", "api/trips") {
        val center = query["centerId"]?.takeIf { it.isNotBlank() }
        trips.values.filter { center == null || it["diveCenterId"] == center }.map { tripAnswer(it) }
    }
    route("GET", "api/trips/{id}") { tripAnswer(trips[params["id"]] ?: throw StubServer.HttpError(404, "trip not found")) }
    route("POST", "api/trips") {
        val centerId = body()["diveCenterId"]?.toString() ?: users[me()]?.get("diveCenterId")?.toString()
        if (centerId == null || users[me()]?.get("diveCenterId") != centerId) throw StubServer.HttpError(403, "no dive centre")
        if (((body()["totalSpots"] as? Number)?.toInt() ?: 0) <= 0) throw StubServer.HttpError(400, "totalSpots required")
        val id = addTrip(centerId, body() - fixedTripKeys + ("createdBy" to me()))
        tripAnswer(trips.getValue(id))
    }
    route("PATCH", "api/trips/{id}") {
        val trip = managedTrip(this)
        trip.putAll(body() - fixedTripKeys - "diveCenterId")
        tripAnswer(trip)
    }
    route("DELETE", "api/trips/{id}") {
        val trip = managedTrip(this)
        if (participantsOf(trip).isNotEmpty()) throw StubServer.HttpError(409, "trip has bookings")
        trips.remove(trip["id"])
        Unit
    }
    route("POST", "api/trips/{id}/join") {
        val trip = trips[params["id"]] ?: throw StubServer.HttpError(404, "trip not found")
        val me = me()
        val participants = participantsOf(trip)
        if (participants.any { it["userId"] == me }) throw StubServer.HttpError(409, "already joined")
        if (tripAnswer(trip)["freeSpots"] == 0) throw StubServer.HttpError(409, "trip full")
        participants += mapOf("userId" to me, "name" to userName(me), "joinedAt" to Instant.now().toString())
        tripAnswer(trip)
    }
    route("GET", "api/dive-centers/{id}") { diveCenters[params["id"]] ?: throw StubServer.HttpError(404, "dive centre not found") }
    route("GET", "api/dive-centers/{id}/instructors") {
        users.values.filter { it["role"] == "INSTRUCTOR" && it["diveCenterId"] == params["id"] }.map {
            val uid = it["id"] as String
            mapOf("id" to uid, "userId" to uid, "name" to userName(uid), "avatarUrl" to it["avatarUrl"])
        }
    }
    route("GET", "api/dive-centers/{id}/courses") {
        val status = query["status"] ?: "active"
        tripsStore.courses.filter { it["centerId"] == params["id"] && (status == "all" || it["status"] == status) }
    }
    route("GET", "api/reviews") {
        tripsStore.reviews.filter { it["targetType"] == query["targetType"] && it["targetId"] == query["targetId"] }
            .map { it - "userId" }
    }
    route("POST", "api/reviews") {
        val rating = (body()["rating"] as? Number)?.toInt() ?: 0
        if (rating !in 1..5) throw StubServer.HttpError(400, "rating must be 1 to 5")
        val review = linkedMapOf<String, Any?>("targetType" to str("targetType"), "targetId" to str("targetId"), "userId" to me(),
            "userName" to userName(me()), "rating" to rating, "text" to str("text"))
        tripsStore.reviews += review
        review - "userId"
    }
}
