/*
 * Declares the Retrofit calls behind exploring: three ways of listing dive sites that all answer a
 * DiveSitePageDto, a nearest-site lookup using the same page type, the centre and shop
 * directories, and dive-site contributions. Retrofit leaves a null query argument out of the URL,
 * so each nullable filter is only sent when set.
 */
package com.elronex.app.data.remote

import com.elronex.app.data.remote.dto.DiveCenterItemDto
import com.elronex.app.data.remote.dto.DiveSiteContributionDto
import com.elronex.app.data.remote.dto.DiveSitePageDto
import com.elronex.app.data.remote.dto.ShopItemDto
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/** Explore: dive sites (plain, filtered, by map bounds, nearest), the centre and shop directories, contributions. */
interface ExploreApi {
    /**
     * The plain list names its page size per_page, while explore uses items_per_page; swapping
     * them would send a parameter the endpoint does not read by that name.
     */
    @GET("api/dive-sites")
    suspend fun diveSites(@Query("lang") lang: String, @Query("page") page: Int, @Query("per_page") perPage: Int): DiveSitePageDto

    /**
     * sort is the one non-null filter here, so it is always sent.
     */
    @GET("api/dive-sites/explore")
    suspend fun diveSitesExplore(
        @Query("lang") lang: String,
        @Query("page") page: Int,
        @Query("items_per_page") itemsPerPage: Int,
        @Query("country") country: String?,
        @Query("site_type") siteType: String?,
        @Query("difficulty") difficulty: Int?,
        @Query("depth_min") depthMin: Double?,
        @Query("depth_max") depthMax: Double?,
        @Query("rating_min") ratingMin: Double?,
        @Query("sort") sort: String,
        @Query("search") search: String?,
    ): DiveSitePageDto

    /**
     * The map call takes the visible area as four edges and has no page, sort or depth parameters.
     */
    @GET("api/dive-sites/map")
    suspend fun diveSitesInBounds(
        @Query("north") north: Double,
        @Query("south") south: Double,
        @Query("east") east: Double,
        @Query("west") west: Double,
        @Query("lang") lang: String,
        @Query("search") search: String?,
        @Query("site_type") siteType: String?,
        @Query("difficulty") difficulty: Int?,
        @Query("rating_min") ratingMin: Double?,
        @Query("country") country: String?,
    ): DiveSitePageDto

    /** At most one item: the site nearest to the point. */
    @GET("api/dive-sites/nearest")
    suspend fun nearestDiveSite(@Query("lat") lat: Double, @Query("lon") lon: Double): DiveSitePageDto

    /**
     * Both directories take only a limit, with no page parameter.
     */
    @GET("api/dive-centers")
    suspend fun diveCenters(@Query("limit") limit: Int): List<DiveCenterItemDto>

    @GET("api/shops")
    suspend fun shops(@Query("limit") limit: Int): List<ShopItemDto>

    @POST("api/dive-site-contributions")
    suspend fun sendContribution(@Body body: Map<String, @JvmSuppressWildcards Any?>): DiveSiteContributionDto

    @GET("api/dive-site-contributions/mine")
    suspend fun myContributions(): List<DiveSiteContributionDto>
}
