// Stand-in for the app's server (see StubServer.kt): Explore's dive sites (plain, filtered, by map bounds, nearest),
// the dive-centre and shop directories, and dive-site contributions. Centres come from TripsRoutes' store.
package com.elronex.stub

import java.time.Instant
import java.util.WeakHashMap
import kotlin.math.cos
import kotlin.math.pow

private class ExploreStore {
    val sites = mutableListOf<MutableMap<String, Any?>>()
    val shops = mutableListOf<MutableMap<String, Any?>>()
    val contributions = mutableListOf<MutableMap<String, Any?>>()
}

private val exploreStores = WeakHashMap<StubServer, ExploreStore>()
private val StubServer.exploreStore: ExploreStore get() = synchronized(exploreStores) { exploreStores.getOrPut(this) { ExploreStore() } }

/** Dive sites as the API sends them: name, description, country, region, siteTypes, difficulty 1-4, depthMax, rating, latitude, longitude. */
val StubServer.diveSites: MutableList<MutableMap<String, Any?>> get() = exploreStore.sites

/** Dive-site contributions, each with its "userId" and "status" (pending until reviewed). */
val StubServer.diveSiteContributions: MutableList<MutableMap<String, Any?>> get() = exploreStore.contributions

fun StubServer.addDiveSite(name: String, fields: Map<String, Any?> = emptyMap()): String {
    val id = newId()
    diveSites += linkedMapOf<String, Any?>("id" to id, "name" to name).apply { putAll(fields - "id") }
    return id
}

/** The shops directory, each shop a JSON-like map. */
val StubServer.listedShops: MutableList<MutableMap<String, Any?>> get() = exploreStore.shops

/** A shop in the shops directory (name, city, country, description, rating, latitude, longitude). */
fun StubServer.addListedShop(name: String, fields: Map<String, Any?> = emptyMap()): String {
    val id = newId()
    exploreStore.shops += linkedMapOf<String, Any?>("id" to id, "name" to name).apply { putAll(fields - "id") }
    return id
}

private fun Map<String, Any?>.num(key: String): Double? = (this[key] as? Number)?.toDouble()
private fun Map<String, Any?>.text(key: String): String = this[key]?.toString().orEmpty()
private fun StubServer.Call.q(key: String): String? = query[key]?.takeIf { it.isNotBlank() }
private fun StubServer.Call.qNum(key: String): Double? = q(key)?.toDouble()

/** The sites matching the query's search, country, site_type, difficulty, rating_min and, when [depth], depth range. */
private fun StubServer.Call.matching(sites: List<Map<String, Any?>>, depth: Boolean): List<Map<String, Any?>> {
    val search = q("search")
    val country = q("country")
    val type = q("site_type")
    val difficulty = q("difficulty")?.toInt()
    val ratingMin = qNum("rating_min")
    val depthMin = if (depth) qNum("depth_min") else null
    val depthMax = if (depth) qNum("depth_max") else null
    return sites.filter { s ->
        (search == null || listOf("name", "description", "country", "region").any { s.text(it).contains(search, ignoreCase = true) }) &&
            (country == null || s.text("country").equals(country, ignoreCase = true)) &&
            (type == null || (s["siteTypes"] as? List<*>).orEmpty().any { it.toString().equals(type, ignoreCase = true) }) &&
            (difficulty == null || s.num("difficulty")?.toInt() == difficulty) &&
            (ratingMin == null || (s.num("rating") ?: 0.0) >= ratingMin) &&
            (depthMin == null || (s.num("depthMax") ?: 0.0) >= depthMin) &&
            (depthMax == null || (s.num("depthMax") ?: 0.0) <= depthMax)
    }
}

private fun <T> List<T>.page(page: Int, perPage: Int): List<T> = drop((page - 1).coerceAtLeast(0) * perPage).take(perPage)

fun StubServer.exploreRoutes() {
    route("GET", "api/dive-sites") {
        mapOf("items" to diveSites.page(q("page")?.toInt() ?: 1, q("per_page")?.toInt() ?: 20))
    }
    route("GET", "api/dive-sites/explore") {
        val found = matching(diveSites, depth = true)
        val sorted = when (q("sort")) {
            "rating" -> found.sortedByDescending { it.num("rating") ?: 0.0 }
            "name" -> found.sortedBy { it.text("name").lowercase() }
            else -> found
        }
        mapOf("items" to sorted.page(q("page")?.toInt() ?: 1, q("items_per_page")?.toInt() ?: 20))
    }
    route("GET", "api/dive-sites/map") {
        val north = qNum("north")!!
        val south = qNum("south")!!
        val east = qNum("east")!!
        val west = qNum("west")!!
        val inBox = diveSites.filter { s ->
            val lat = s.num("latitude")
            val lon = s.num("longitude")
            lat != null && lon != null && lat in south..north &&
                (if (west <= east) lon in west..east else lon >= west || lon <= east)
        }
        mapOf("items" to matching(inBox, depth = false))
    }
    route("GET", "api/dive-sites/nearest") {
        val lat = qNum("lat")!!
        val lon = qNum("lon")!!
        val nearest = diveSites.filter { it.num("latitude") != null && it.num("longitude") != null }.minByOrNull {
            (it.num("latitude")!! - lat).pow(2) + ((it.num("longitude")!! - lon) * cos(Math.toRadians(lat))).pow(2)
        }
        mapOf("items" to listOfNotNull(nearest))
    }
    route("GET", "api/dive-centers") { diveCenters.values.take(q("limit")?.toInt() ?: 100) }
    route("GET", "api/shops") { exploreStore.shops.take(q("limit")?.toInt() ?: 100) }
    route("POST", "api/dive-site-contributions") {
        val userId = me()
        val body = body()
        val type = body["type"]?.toString()
        if (type != "new_site" && type != "correction") throw StubServer.HttpError(400, "type must be new_site or correction")
        if (type == "correction" && diveSites.none { it["id"] == body["siteId"] }) throw StubServer.HttpError(404, "dive site not found")
        if (type == "new_site" && (body["name"]?.toString().isNullOrBlank() || body["latitude"] == null || body["longitude"] == null)) {
            throw StubServer.HttpError(400, "name and coordinates required")
        }
        if (type == "correction" && body["message"]?.toString().isNullOrBlank()) throw StubServer.HttpError(400, "message required")
        val siteName = diveSites.firstOrNull { it["id"] == body["siteId"] }?.get("name")
        val row = linkedMapOf<String, Any?>("id" to newId(), "userId" to userId, "status" to "pending", "createdAt" to Instant.now().toString())
        row.putAll(body - "id" - "userId" - "status")
        if (type == "correction") row["name"] = siteName
        diveSiteContributions += row
        row
    }
    route("GET", "api/dive-site-contributions/mine") {
        val userId = me()
        diveSiteContributions.filter { it["userId"] == userId }.reversed()
    }
}
