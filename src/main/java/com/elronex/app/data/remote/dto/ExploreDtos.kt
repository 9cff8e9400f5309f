package com.elronex.app.data.remote.dto

/** The kinds of place Explore lists; centres and shops reuse [ExploreDiveSite]. */
enum class ExploreItemKind { DIVE_SITE, DIVE_CENTER, SHOP }

/** One place on Explore's list and map, as the app shows it (built by ExploreRepository from the DTOs below). */
data class ExploreDiveSite(
    val id: String,
    val kind: ExploreItemKind,
    val name: String,
    val description: String = "",
    val country: String = "",
    val region: String = "",
    /** UI label of the first site type, e.g. "Reef". */
    val diveType: String = "",
    /** API site-type tags, lowercase. */
    val allDiveTypes: List<String> = emptyList(),
    /** "Beginner" / "Intermediate" / "Advanced" / "Expert". */
    val difficulty: String? = null,
    val depthMax: Double = 0.0,
    val rating: Double = 0.0,
    val locationLabel: String? = null,
    /** Preformatted maximum depth, e.g. "30". */
    val maxDepthMeters: String? = null,
    val latitude: Double? = null,
    val longitude: Double? = null,
)

/** A dive site as the server sends it. */
data class DiveSiteDto(
    val id: String = "",
    val name: String? = null,
    val description: String? = null,
    val country: String? = null,
    val region: String? = null,
    val siteTypes: List<String>? = null,
    /** 1 (beginner) to 4 (expert). */
    val difficulty: Int? = null,
    val depthMax: Double? = null,
    val rating: Double? = null,
    val latitude: Double? = null,
    val longitude: Double? = null,
)

data class DiveSitePageDto(val items: List<DiveSiteDto>? = null)

/** A shop in the shops directory. */
data class ShopItemDto(
    val id: String = "",
    val name: String? = null,
    val city: String? = null,
    val country: String? = null,
    val description: String? = null,
    val rating: Double? = null,
    val latitude: Double? = null,
    val longitude: Double? = null,
)

/** One of the signed-in user's dive-site contributions (new site or correction). */
data class DiveSiteContributionDto(
    val id: String = "",
    /** "new_site" or "correction". */
    val type: String? = null,
    /** "pending", "approved" or "rejected". */
    val status: String? = null,
    val siteId: String? = null,
    val name: String? = null,
    val rejectionReason: String? = null,
    val createdAt: String? = null,
)
