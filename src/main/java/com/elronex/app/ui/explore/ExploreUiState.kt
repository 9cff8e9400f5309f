package com.elronex.app.ui.explore

import com.elronex.app.data.remote.dto.ExploreDiveSite

enum class ExploreCategory { DIVE_SITES, DIVE_CENTERS, SHOPS }

enum class ExploreViewMode { LIST, MAP }

enum class ExploreSort { RELEVANCE, RATING_DESC, DEPTH_ASC, NAME_ASC }

/** Explore's screen state; the dive type and difficulty hold UI labels ("Reef", "Beginner"). */
data class ExploreUiState(
    val isLoading: Boolean = false,
    val error: String? = null,
    val selectedCategory: ExploreCategory = ExploreCategory.DIVE_SITES,
    val viewMode: ExploreViewMode = ExploreViewMode.LIST,
    val searchQuery: String = "",
    val selectedDiveType: String? = null,
    val selectedDifficulty: String? = null,
    val filterCountry: String? = null,
    val filterMinDepth: Double? = null,
    val filterMaxDepth: Double? = null,
    val filterMinRating: Double? = null,
    val selectedSort: ExploreSort = ExploreSort.RELEVANCE,
    val allSites: List<ExploreDiveSite> = emptyList(),
    val filteredSites: List<ExploreDiveSite> = emptyList(),
)
