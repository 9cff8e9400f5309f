/*
 * Fetches Explore's data from ExploreApi and turns every result into ExploreDiveSite with a kind,
 * so dive sites, centres and shops share one model on screen. Dive sites go through toExplore;
 * centres and shops are mapped inline. placeLabel builds every location label.
 * resolveLocationNameFromDevice combines the last known position with Geocoder, and contributions
 * upload their photos through FeedRepository before the API call.
 */
package com.elronex.app.data

import android.content.Context
import android.location.Geocoder
import android.net.Uri
import com.elronex.app.AppGraph
import com.elronex.app.data.remote.dto.DiveSiteContributionDto
import com.elronex.app.data.remote.dto.DiveSiteDto
import com.elronex.app.data.remote.dto.ExploreDiveSite
import com.elronex.app.data.remote.dto.ExploreItemKind
import com.elronex.app.ui.explore.getLastKnownLocationForExplore
import java.util.Locale
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Explore's data: dive sites, the centre and shop directories, and dive-site contributions. */
class ExploreRepository(private val graph: AppGraph) {
    /**
     * A getter, so each call goes through graph.exploreApi(), which returns the cached proxy.
     */
    private val api get() = graph.exploreApi()

    /** One page of the map search. */
    data class Page(val items: List<ExploreDiveSite>)

    /**
     * A page with null items gives an empty list.
     */
    suspend fun getDiveSites(language: String, page: Int, perPage: Int): List<ExploreDiveSite> =
        api.diveSites(language, page, perPage).items.orEmpty().map { it.toExplore() }

    suspend fun getDiveSitesExplore(
        language: String,
        page: Int,
        itemsPerPage: Int,
        country: String?,
        siteType: String?,
        difficulty: Int?,
        depthMin: Double?,
        depthMax: Double?,
        ratingMin: Double?,
        sort: String,
        search: String?,
    ): List<ExploreDiveSite> = api.diveSitesExplore(
        language, page, itemsPerPage, country, siteType, difficulty, depthMin, depthMax, ratingMin, sort, search,
    ).items.orEmpty().map { it.toExplore() }

    /**
     * Failures come back as a failed Result, but CancellationException is rethrown, so a cancelled
     * map search still cancels its coroutine instead of turning into a failure.
     */
    suspend fun getDiveSitesForMapSearch(
        north: Double,
        south: Double,
        east: Double,
        west: Double,
        language: String,
        search: String?,
        siteType: String?,
        difficulty: Int?,
        ratingMin: Double?,
        country: String?,
    ): Result<Page> = runCatching {
        Page(
            api.diveSitesInBounds(north, south, east, west, language, search, siteType, difficulty, ratingMin, country)
                .items.orEmpty().map { it.toExplore() },
        )
    }.onFailure { if (it is CancellationException) throw it }

    /**
     * The city fills region, and a missing rating becomes 0.0; city Dahab with country Egypt gives
     * the label "Dahab, Egypt".
     */
    suspend fun getDiveCenters(limit: Int): List<ExploreDiveSite> = api.diveCenters(limit).map {
        ExploreDiveSite(
            id = it.id,
            kind = ExploreItemKind.DIVE_CENTER,
            name = it.name,
            description = it.description.orEmpty(),
            country = it.country.orEmpty(),
            region = it.city.orEmpty(),
            rating = it.averageRating ?: 0.0,
            locationLabel = placeLabel(it.city, it.country),
            latitude = it.latitude,
            longitude = it.longitude,
        )
    }

    /**
     * Same mapping as centres, except that a missing shop name becomes an empty string.
     */
    suspend fun getShops(limit: Int): List<ExploreDiveSite> = api.shops(limit).map {
        ExploreDiveSite(
            id = it.id,
            kind = ExploreItemKind.SHOP,
            name = it.name.orEmpty(),
            description = it.description.orEmpty(),
            country = it.country.orEmpty(),
            region = it.city.orEmpty(),
            rating = it.rating ?: 0.0,
            locationLabel = placeLabel(it.city, it.country),
            latitude = it.latitude,
            longitude = it.longitude,
        )
    }

    /**
     * Takes the first item of the answer; an empty answer gives null.
     */
    suspend fun findNearestDiveSiteToCoordinates(lat: Double, lon: Double): ExploreDiveSite? =
        api.nearestDiveSite(lat, lon).items.orEmpty().firstOrNull()?.toExplore()

    /** "Town, Country" of the device's last known position, or null without a fix or an address. */
    suspend fun resolveLocationNameFromDevice(context: Context): String? {
        // Without a last known position, returns null before any geocoding.
        val (lat, lon) = getLastKnownLocationForExplore(context) ?: return null
        // The synchronous Geocoder call blocks, so it runs on IO; it asks for one result and
        // prefers locality, then subAdminArea.
        return withContext(Dispatchers.IO) {
            @Suppress("DEPRECATION")
            Geocoder(context, Locale.getDefault()).getFromLocation(lat, lon, 1)?.firstOrNull()
                ?.let { placeLabel(it.locality ?: it.subAdminArea, it.countryName) }
        }
    }

    /** Sends a new site or a correction; photos are uploaded first and sent as their paths. */
    suspend fun sendDiveSiteContribution(context: Context, body: Map<String, Any?>, photos: List<Uri>): DiveSiteContributionDto {
        // Photos upload one at a time in order; the first failure throws through getOrThrow and
        // the contribution is not sent. The paths are relative (not the absolute URLs uploadMedia
        // gives), and the "photos" entry replaces any in body.
        val feed = FeedRepository(graph)
        val paths = photos.map { feed.uploadPostImage(context, "dive_site_contributions", it).getOrThrow() }
        return api.sendContribution(body + ("photos" to paths))
    }

    suspend fun myDiveSiteContributions(): List<DiveSiteContributionDto> = api.myContributions()

    /**
     * Drops null and blank parts: ("Dahab", "Egypt") gives "Dahab, Egypt"; (null, " ") gives null,
     * not an empty string.
     */
    private fun placeLabel(vararg parts: String?): String? =
        parts.filterNotNull().filter { it.isNotBlank() }.joinToString(", ").ifBlank { null }

    private fun DiveSiteDto.toExplore(): ExploreDiveSite {
        // Types are lowercased and the first, capitalised, becomes diveType: ["WRECK", "Reef"]
        // gives allDiveTypes [wreck, reef] and diveType "Wreck".
        val types = siteTypes.orEmpty().map { it.lowercase() }
        // Difficulty counts from 1, so 2 maps to Intermediate and 0 or 5 to null. A whole depth
        // prints without decimals: 30.0 gives "30", 18.5 gives "18.5".
        return ExploreDiveSite(
            id = id,
            kind = ExploreItemKind.DIVE_SITE,
            name = name.orEmpty(),
            description = description.orEmpty(),
            country = country.orEmpty(),
            region = region.orEmpty(),
            diveType = types.firstOrNull()?.replaceFirstChar { it.uppercase() }.orEmpty(),
            allDiveTypes = types,
            difficulty = difficulty?.let { DIFFICULTY_LABELS.getOrNull(it - 1) },
            depthMax = depthMax ?: 0.0,
            rating = rating ?: 0.0,
            locationLabel = placeLabel(region, country),
            maxDepthMeters = depthMax?.let { if (it % 1.0 == 0.0) it.toInt().toString() else it.toString() },
            latitude = latitude,
            longitude = longitude,
        )
    }

    private companion object {
        val DIFFICULTY_LABELS = listOf("Beginner", "Intermediate", "Advanced", "Expert")
    }
}
