/*
 * Holds the Explore screen's state and loads its items: dive sites, dive centers or shops, as a
 * list or, for dive sites, as map markers. Loads start from refresh() or, on the dive-site map,
 * from loadDiveSitesForMapBounds(). Every result is written to state as allSites plus
 * filteredSites, which applyFilters derives locally from the current filters and sort. The filter
 * setters decide case by case how a change takes effect: the dive-site map reloads its bbox, the
 * dive-site list reloads from the server, and everything else is re-filtered locally. The job
 * fields and the bbox keys are shared by these paths, so they are reset together whenever the
 * category or view mode changes.
 */
package com.elronex.app.ui.explore

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.elronex.app.AppGraph
import com.elronex.app.R
import com.elronex.app.data.ExploreRepository
import com.elronex.app.data.remote.dto.ExploreDiveSite
import com.elronex.app.data.remote.dto.ExploreItemKind
import java.util.Locale
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlin.math.roundToInt

class ExploreViewModel(
    private val repo: ExploreRepository,
    private val graph: AppGraph
) : ViewModel() {

    /**
     * Single source of UI state; every update copies the current value, so each setter keeps the
     * fields it does not touch.
     */
    private val _state = MutableStateFlow(ExploreUiState())
    val state: StateFlow<ExploreUiState> = _state.asStateFlow()

    /**
     * Map box in degrees; held here only after rounding to two decimal places.
     */
    private data class MapBounds(val north: Double, val south: Double, val east: Double, val west: Double)

    /** The last (rounded) bounds of the visible map. */
    private var lastDiveSiteMapBounds: MapBounds? = null
    /**
     * The running bbox load. A new map load, a category change or leaving the map cancels it.
     */
    private var mapBoundsJob: Job? = null
    /** The running refresh; a newer one cancels it, so an older answer never overwrites a newer one. */
    private var refreshJob: Job? = null
    /** Key of the bbox being requested right now (so requests are not duplicated). */
    private var inFlightMapBboxKey: String? = null
    /** Key of the last completed marker request. */
    private var lastCompletedMapBboxKey: String? = null

    /**
     * Loads the default category as soon as the model is created.
     */
    init {
        refresh()
    }

    /**
     * Falls back to "en" when no app language tag is stored.
     */
    private suspend fun resolvedLanguage(): String =
        graph.tokenStore.getAppLanguageTag().ifBlank { "en" }

    /** The list in [ExploreViewMode.LIST] with active filters is loaded from the server. */
    private fun diveSiteListNeedsServerFilters(s: ExploreUiState): Boolean {
        if (s.selectedCategory != ExploreCategory.DIVE_SITES) return false
        if (s.viewMode != ExploreViewMode.LIST) return false
        return s.searchQuery.isNotBlank() ||
            s.selectedDiveType != null ||
            s.selectedDifficulty != null ||
            !s.filterCountry.isNullOrBlank() ||
            s.filterMinDepth != null ||
            s.filterMaxDepth != null ||
            s.filterMinRating != null
    }

    /**
     * The server's sort parameter. refresh() still re-sorts the result locally with the selected
     * sort through applyFilters.
     */
    private fun exploreSortParam(sort: ExploreSort): String = when (sort) {
        ExploreSort.RELEVANCE -> "popularity"
        ExploreSort.RATING_DESC -> "rating"
        ExploreSort.DEPTH_ASC -> "name"
        ExploreSort.NAME_ASC -> "name"
    }

    /**
     * Without filters this returns page 1 of up to 120 plain dive sites. With filters it asks the
     * explore endpoint for up to 100 matches.
     */
    private suspend fun loadDiveSitesForList(language: String): List<ExploreDiveSite> {
        val s = _state.value
        if (!diveSiteListNeedsServerFilters(s)) {
            return repo.getDiveSites(language, page = 1, perPage = 120)
        }
        // A blank country is sent as null, so no country filter is applied.
        val country = s.filterCountry?.takeIf { it.isNotBlank() }
        val res = runCatching {
            repo.getDiveSitesExplore(
                language = language,
                page = 1,
                itemsPerPage = 100,
                country = country,
                siteType = diveTypeStringToApiSiteType(s.selectedDiveType),
                difficulty = difficultyStringToApiLevel(s.selectedDifficulty),
                depthMin = s.filterMinDepth,
                depthMax = s.filterMaxDepth,
                ratingMin = s.filterMinRating,
                sort = exploreSortParam(s.selectedSort),
                search = s.searchQuery.trim().ifEmpty { null }
            )
        }
        // Any failure of the filtered request falls back to the unfiltered 120-site page;
        // refresh() then narrows that page locally through applyFilters.
        return res.getOrElse { repo.getDiveSites(language, 1, 120) }
    }

    fun refresh() {
        refreshJob?.cancel()
        // Cancelling first means only the newest refresh writes its result.
        refreshJob = viewModelScope.launch {
            _state.value = _state.value.copy(isLoading = true, error = null)
            // In map mode, dive sites are loaded for the last visible bbox.
            if (_state.value.viewMode == ExploreViewMode.MAP &&
                _state.value.selectedCategory == ExploreCategory.DIVE_SITES &&
                lastDiveSiteMapBounds != null
            ) {
                // Delegates to the bbox loader as a non-pan load, so it runs even when the key
                // matches the last completed one. The refresh job then ends while the map load
                // runs under mapBoundsJob.
                loadDiveSitesForMapBounds(isBboxPan = false)
                return@launch
            }
            // Loading errors are caught here and shown as state.error, not thrown.
            runCatching {
                val language = resolvedLanguage()
                when (_state.value.selectedCategory) {
                    ExploreCategory.DIVE_SITES -> loadDiveSitesForList(language)
                    // Dive centers and shops are fetched with the argument 100 and filtered only
                    // locally.
                    ExploreCategory.DIVE_CENTERS -> repo.getDiveCenters(100)
                    ExploreCategory.SHOPS -> repo.getShops(100)
                }
            }.onSuccess { rawList ->
                _state.value = _state.value.copy(
                    isLoading = false,
                    allSites = rawList,
                    filteredSites = applyFilters(
                        rawList,
                        _state.value.searchQuery,
                        _state.value.selectedDiveType,
                        _state.value.selectedDifficulty,
                        _state.value.selectedSort,
                        _state.value.selectedCategory,
                        _state.value.filterCountry,
                        _state.value.filterMinDepth,
                        _state.value.filterMaxDepth,
                        _state.value.filterMinRating
                    )
                )
            }.onFailure { e ->
                // A cancelled refresh leaves the state to the one that replaced it.
                if (e !is CancellationException) {
                    // Uses the exception message when there is one, otherwise the generic error
                    // string.
                    _state.value = _state.value.copy(
                        isLoading = false,
                        error = e.message ?: graph.application.getString(R.string.common_error)
                    )
                }
            }
        }
    }

    /** New visible map bounds: load the dive sites in the rounded bbox. */
    fun onMapVisibleBoundsChanged(north: Double, south: Double, east: Double, west: Double) {
        // Bounds events from any other category or from the list view are ignored.
        if (_state.value.selectedCategory != ExploreCategory.DIVE_SITES) return
        if (_state.value.viewMode != ExploreViewMode.MAP) return
        // Rounding makes small pans produce the same bounds. Example: a north edge of 12.341 and
        // one of 12.344 both become 12.34, so the key matches and no new request is made.
        lastDiveSiteMapBounds = roundBboxToPlaces(north, south, east, west, 2)
        loadDiveSitesForMapBounds(isBboxPan = true)
    }

    /**
     * Builds a key from the rounded bounds and all filter fields, so a request is repeated only
     * when the area or a filter changes. Example: bounds 12.35/12.30/45.10/44.90 with no filters
     * give "ds:12.35|12.30|45.10|44.90|q:|t:-|d:-|r:-|c:-|md:-|x:-".
     */
    private fun mapBboxDataKey(bounds: MapBounds, s: ExploreUiState): String {
        val places = 2
        val m = Math.pow(10.0, places.toDouble())
        val roundedBounds = listOf(bounds.north, bounds.south, bounds.east, bounds.west)
            .joinToString("|") { v -> String.format(Locale.US, "%.2f", (v * m).roundToInt() / m) }
        return "ds:$roundedBounds" +
            "|q:${s.searchQuery.trim()}" +
            "|t:${s.selectedDiveType?.lowercase() ?: "-"}" +
            "|d:${s.selectedDifficulty ?: "-"}" +
            "|r:${s.filterMinRating?.toString() ?: "-"}" +
            "|c:${s.filterCountry ?: "-"}" +
            "|md:${s.filterMinDepth?.toString() ?: "-"}" +
            "|x:${s.filterMaxDepth?.toString() ?: "-"}"
    }

    private fun roundBboxToPlaces(north: Double, south: Double, east: Double, west: Double, places: Int): MapBounds {
        val m = Math.pow(10.0, places.toDouble())
        // Example: 12.3456 × 100 = 1234.56, which rounds to 1235, and 1235 / 100 = 12.35.
        fun r(v: Double) = (v * m).roundToInt() / m
        return MapBounds(r(north), r(south), r(east), r(west))
    }

    /** UI: Beginner / … → API difficulty 1–4. */
    private fun difficultyStringToApiLevel(d: String?): Int? = when {
        // The match ignores case, so "advanced" gives 3. Any other text gives null, and no
        // difficulty is sent.
        d.isNullOrBlank() -> null
        d.equals("Beginner", true) -> 1
        d.equals("Intermediate", true) -> 2
        d.equals("Advanced", true) -> 3
        d.equals("Expert", true) -> 4
        else -> null
    }

    /** UI dive type → API site_type (lowercase). */
    private fun diveTypeStringToApiSiteType(t: String?): String? {
        if (t.isNullOrBlank()) return null
        return when {
            t.equals("Reef", true) -> "reef"
            t.equals("Wreck", true) -> "wreck"
            t.equals("Cave", true) -> "cave"
            t.equals("Drift", true) -> "drift"
            t.equals("Wall", true) -> "wall"
            t.equals("Shore", true) -> "shore"
            t.equals("Boat", true) -> "boat"
            else -> t.lowercase()
        }
    }

    /**
     * Pans are skipped when their key equals the completed or the in-flight one. Non-pan loads,
     * from refresh or a filter change, always run and cancel the previous load.
     */
    private fun loadDiveSitesForMapBounds(isBboxPan: Boolean = true) {
        val bounds = lastDiveSiteMapBounds ?: return
        // The filters are captured now, so the request uses the values at call time even if the
        // state changes while it runs.
        val s = _state.value
        val key = mapBboxDataKey(bounds, s)
        if (isBboxPan) {
            if (key == lastCompletedMapBboxKey) return
            if (key == inFlightMapBboxKey) return
        }
        mapBoundsJob?.cancel()
        mapBoundsJob = viewModelScope.launch {
            // Marks this key as in flight so that pans to the same box do not start a duplicate.
            inFlightMapBboxKey = key
            if (!isBboxPan) {
                // Only explicit reloads show the loading indicator; panning replaces the markers
                // silently.
                _state.value = _state.value.copy(isLoading = true, error = null)
            }
            try {
                val lang = resolvedLanguage()
                // Depth limits and sort are not sent with this request. applyFilters applies them
                // to the page that comes back.
                repo.getDiveSitesForMapSearch(
                    north = bounds.north,
                    south = bounds.south,
                    east = bounds.east,
                    west = bounds.west,
                    language = lang,
                    search = s.searchQuery.trim().ifEmpty { null },
                    siteType = diveTypeStringToApiSiteType(s.selectedDiveType),
                    difficulty = difficultyStringToApiLevel(s.selectedDifficulty),
                    ratingMin = s.filterMinRating,
                    country = s.filterCountry?.takeIf { it.isNotBlank() }
                ).onSuccess { page ->
                    val list = page.items
                    _state.value = _state.value.copy(
                        isLoading = false,
                        allSites = list,
                        filteredSites = applyFilters(
                            list,
                            _state.value.searchQuery,
                            _state.value.selectedDiveType,
                            _state.value.selectedDifficulty,
                            _state.value.selectedSort,
                            _state.value.selectedCategory,
                            _state.value.filterCountry,
                            _state.value.filterMinDepth,
                            _state.value.filterMaxDepth,
                            _state.value.filterMinRating
                        )
                    )
                }.onFailure { e ->
                    if (e !is CancellationException) {
                        _state.value = _state.value.copy(
                            isLoading = false,
                            error = e.message ?: graph.application.getString(R.string.common_error)
                        )
                    }
                }
            } finally {
                // Runs on success, error or cancellation, so a stale in-flight key never blocks
                // later pans.
                inFlightMapBboxKey = null
            }
            // Recorded once the request has returned, whether it returned items or an error.
            lastCompletedMapBboxKey = key
        }
    }

    /** Reloads the map markers for the current bbox if the dive sites map is open. */
    private fun maybeReloadDiveSiteMap() {
        if (_state.value.viewMode != ExploreViewMode.MAP) return
        if (_state.value.selectedCategory != ExploreCategory.DIVE_SITES) return
        if (lastDiveSiteMapBounds == null) return
        // A non-pan load, so the current bbox is requested again even though its bounds are
        // unchanged.
        loadDiveSitesForMapBounds(isBboxPan = false)
    }

    fun setCategory(category: ExploreCategory) {
        if (_state.value.selectedCategory == category) return
        // Map bounds, keys and a running map load belong to the old category. Clearing them stops
        // a stale key from suppressing the next map load, and a late answer from replacing the new
        // category's items.
        mapBoundsJob?.cancel()
        lastDiveSiteMapBounds = null
        lastCompletedMapBboxKey = null
        inFlightMapBboxKey = null
        // Clears the query, the filters and the loaded items; the sort and the view mode are kept.
        _state.value = _state.value.copy(
            selectedCategory = category,
            searchQuery = "",
            allSites = emptyList(),
            filteredSites = emptyList(),
            selectedDiveType = null,
            selectedDifficulty = null,
            filterCountry = null,
            filterMinDepth = null,
            filterMaxDepth = null,
            filterMinRating = null
        )
        // Loads the new category. Any map bounds were cleared above, so refresh() takes the list
        // path.
        refresh()
    }

    fun setSearch(query: String) {
        _state.value = _state.value.copy(searchQuery = query)
        // In the dive-site list every search change reloads from the server, clearing included (the
        // loaded page was filtered by the old query). On the map it filters only the loaded sites,
        // and the new query takes effect in the key on the next pan.
        if (diveSiteListNeedsServerFilters(_state.value) ||
            _state.value.viewMode == ExploreViewMode.LIST && _state.value.selectedCategory == ExploreCategory.DIVE_SITES
        ) {
            // Server-side reload; refresh() then reapplies the query locally as well.
            refresh()
        } else {
            // Local path: filters allSites with the new query and leaves allSites unchanged.
            val filtered = applyFilters(
                _state.value.allSites,
                query,
                _state.value.selectedDiveType,
                _state.value.selectedDifficulty,
                _state.value.selectedSort,
                _state.value.selectedCategory,
                _state.value.filterCountry,
                _state.value.filterMinDepth,
                _state.value.filterMaxDepth,
                _state.value.filterMinRating
            )
            _state.value = _state.value.copy(filteredSites = filtered)
        }
    }

    fun setDiveTypeFilter(value: String?) {
        _state.value = _state.value.copy(selectedDiveType = value)
        // Three cases in order. On the dive-site map with known bounds, the bbox is reloaded with
        // the new type. In the dive-site list, data is reloaded from the server. Otherwise the
        // loaded items are filtered locally.
        when {
            // The conditions match those checked in maybeReloadDiveSiteMap, so this branch always
            // reaches a reload.
            shouldReloadDiveSiteBboxOnFilterChange() -> maybeReloadDiveSiteMap()
            _state.value.viewMode == ExploreViewMode.LIST &&
                _state.value.selectedCategory == ExploreCategory.DIVE_SITES -> refresh()
            else -> {
                val filtered = applyFilters(
                    _state.value.allSites,
                    _state.value.searchQuery,
                    value,
                    _state.value.selectedDifficulty,
                    _state.value.selectedSort,
                    _state.value.selectedCategory,
                    _state.value.filterCountry,
                    _state.value.filterMinDepth,
                    _state.value.filterMaxDepth,
                    _state.value.filterMinRating
                )
                _state.value = _state.value.copy(filteredSites = filtered)
            }
        }
    }

    fun setDifficultyFilter(value: String?) {
        // Follows the same three-way choice as setDiveTypeFilter.
        _state.value = _state.value.copy(selectedDifficulty = value)
        when {
            shouldReloadDiveSiteBboxOnFilterChange() -> maybeReloadDiveSiteMap()
            _state.value.viewMode == ExploreViewMode.LIST &&
                _state.value.selectedCategory == ExploreCategory.DIVE_SITES -> refresh()
            else -> {
                val filtered = applyFilters(
                    _state.value.allSites,
                    _state.value.searchQuery,
                    _state.value.selectedDiveType,
                    value,
                    _state.value.selectedSort,
                    _state.value.selectedCategory,
                    _state.value.filterCountry,
                    _state.value.filterMinDepth,
                    _state.value.filterMaxDepth,
                    _state.value.filterMinRating
                )
                _state.value = _state.value.copy(filteredSites = filtered)
            }
        }
    }

    fun setFilterCountry(value: String?) {
        // Follows the same three-way choice as setDiveTypeFilter; the country is sent with both
        // the list and the map request.
        _state.value = _state.value.copy(filterCountry = value)
        when {
            shouldReloadDiveSiteBboxOnFilterChange() -> maybeReloadDiveSiteMap()
            _state.value.viewMode == ExploreViewMode.LIST &&
                _state.value.selectedCategory == ExploreCategory.DIVE_SITES -> refresh()
            else -> {
                val filtered = applyFilters(
                    _state.value.allSites,
                    _state.value.searchQuery,
                    _state.value.selectedDiveType,
                    _state.value.selectedDifficulty,
                    _state.value.selectedSort,
                    _state.value.selectedCategory,
                    value,
                    _state.value.filterMinDepth,
                    _state.value.filterMaxDepth,
                    _state.value.filterMinRating
                )
                _state.value = _state.value.copy(filteredSites = filtered)
            }
        }
    }

    fun setFilterMinDepth(value: Double?) {
        _state.value = _state.value.copy(filterMinDepth = value)
        // Depth is not part of the map request, so on the map this only narrows the loaded markers
        // locally. The dive-site list reloads from the server.
        if (_state.value.viewMode == ExploreViewMode.LIST &&
            _state.value.selectedCategory == ExploreCategory.DIVE_SITES
        ) {
            refresh()
            return
        }
        val filtered = applyFilters(
            _state.value.allSites,
            _state.value.searchQuery,
            _state.value.selectedDiveType,
            _state.value.selectedDifficulty,
            _state.value.selectedSort,
            _state.value.selectedCategory,
            _state.value.filterCountry,
            value,
            _state.value.filterMaxDepth,
            _state.value.filterMinRating
        )
        _state.value = _state.value.copy(filteredSites = filtered)
    }

    fun setFilterMaxDepth(value: Double?) {
        // Same handling as setFilterMinDepth, applied to the upper depth limit.
        _state.value = _state.value.copy(filterMaxDepth = value)
        if (_state.value.viewMode == ExploreViewMode.LIST &&
            _state.value.selectedCategory == ExploreCategory.DIVE_SITES
        ) {
            refresh()
            return
        }
        val filtered = applyFilters(
            _state.value.allSites,
            _state.value.searchQuery,
            _state.value.selectedDiveType,
            _state.value.selectedDifficulty,
            _state.value.selectedSort,
            _state.value.selectedCategory,
            _state.value.filterCountry,
            _state.value.filterMinDepth,
            value,
            _state.value.filterMinRating
        )
        _state.value = _state.value.copy(filteredSites = filtered)
    }

    fun setFilterMinRating(value: Double?) {
        // Follows the same three-way choice as setDiveTypeFilter; the minimum rating is sent with
        // the map request.
        _state.value = _state.value.copy(filterMinRating = value)
        when {
            shouldReloadDiveSiteBboxOnFilterChange() -> maybeReloadDiveSiteMap()
            _state.value.viewMode == ExploreViewMode.LIST &&
                _state.value.selectedCategory == ExploreCategory.DIVE_SITES -> refresh()
            else -> {
                val filtered = applyFilters(
                    _state.value.allSites,
                    _state.value.searchQuery,
                    _state.value.selectedDiveType,
                    _state.value.selectedDifficulty,
                    _state.value.selectedSort,
                    _state.value.selectedCategory,
                    _state.value.filterCountry,
                    _state.value.filterMinDepth,
                    _state.value.filterMaxDepth,
                    value
                )
                _state.value = _state.value.copy(filteredSites = filtered)
            }
        }
    }

    fun setSort(sort: ExploreSort) {
        _state.value = _state.value.copy(selectedSort = sort)
        // Reloads only when the dive-site list uses server filters. Otherwise, map included, the
        // loaded items are sorted locally.
        if (diveSiteListNeedsServerFilters(_state.value)) {
            refresh()
        } else {
            val filtered = applyFilters(
                _state.value.allSites,
                _state.value.searchQuery,
                _state.value.selectedDiveType,
                _state.value.selectedDifficulty,
                sort,
                _state.value.selectedCategory,
                _state.value.filterCountry,
                _state.value.filterMinDepth,
                _state.value.filterMaxDepth,
                _state.value.filterMinRating
            )
            _state.value = _state.value.copy(filteredSites = filtered)
        }
    }

    fun clearFilters() {
        // Also resets the sort to RELEVANCE, so the local path below passes the same defaults
        // literally.
        _state.value = _state.value.copy(
            searchQuery = "",
            selectedDiveType = null,
            selectedDifficulty = null,
            filterCountry = null,
            filterMinDepth = null,
            filterMaxDepth = null,
            filterMinRating = null,
            selectedSort = ExploreSort.RELEVANCE
        )
        when {
            shouldReloadDiveSiteBboxOnFilterChange() -> maybeReloadDiveSiteMap()
            _state.value.viewMode == ExploreViewMode.LIST &&
                _state.value.selectedCategory == ExploreCategory.DIVE_SITES -> refresh()
            else -> {
                val filtered = applyFilters(
                    _state.value.allSites,
                    "",
                    null,
                    null,
                    ExploreSort.RELEVANCE,
                    _state.value.selectedCategory,
                    null,
                    null,
                    null,
                    null
                )
                _state.value = _state.value.copy(filteredSites = filtered)
            }
        }
    }

    /**
     * True only on the dive-site map after at least one bounds event has arrived.
     */
    private fun shouldReloadDiveSiteBboxOnFilterChange(): Boolean {
        val s = _state.value
        return s.viewMode == ExploreViewMode.MAP &&
            s.selectedCategory == ExploreCategory.DIVE_SITES &&
            lastDiveSiteMapBounds != null
    }

    fun setViewMode(mode: ExploreViewMode) {
        if (_state.value.viewMode == mode) return
        // Leaving the map drops the bounds, keys and a running map load, and the list is reloaded.
        // Entering the map keeps the current data until the first bounds event arrives.
        if (mode == ExploreViewMode.LIST) {
            mapBoundsJob?.cancel()
            lastDiveSiteMapBounds = null
            lastCompletedMapBboxKey = null
            inFlightMapBboxKey = null
            _state.value = _state.value.copy(viewMode = mode)
            refresh()
            return
        }
        // Entering the map clears any list error so that it does not show over the map.
        _state.value = _state.value.copy(viewMode = mode, error = null)
    }

    /**
     * Filters are applied one after another (type, difficulty, country, depth, rating, query) and
     * the sort comes last. An empty input returns an empty list.
     */
    private fun applyFilters(
        sites: List<ExploreDiveSite>,
        query: String,
        diveType: String?,
        difficulty: String?,
        sort: ExploreSort,
        category: ExploreCategory,
        filterCountry: String?,
        filterMinDepth: Double?,
        filterMaxDepth: Double?,
        filterMinRating: Double?
    ): List<ExploreDiveSite> {
        var result = sites

        // In the dive-site category, items of another kind pass unchanged. A dive site matches if
        // its list of dive types contains the API tag or its main type equals the selection,
        // ignoring case. Example: "Wreck" keeps a site whose allDiveTypes includes "wreck".
        if (!diveType.isNullOrBlank() && category == ExploreCategory.DIVE_SITES) {
            val apiTag = diveTypeStringToApiSiteType(diveType)?.lowercase() ?: diveType.trim().lowercase()
            result = result.filter { site ->
                if (site.kind != ExploreItemKind.DIVE_SITE) true
                else apiTag.isNotEmpty() && site.allDiveTypes.contains(apiTag) || site.diveType.equals(diveType, true)
            }
        } else if (!diveType.isNullOrBlank()) {
            result = result.filter { it.diveType.equals(diveType, true) }
        }
        if (!difficulty.isNullOrBlank()) result = result.filter { it.difficulty.equals(difficulty, true) }
        if (!filterCountry.isNullOrBlank()) result = result.filter { it.country.equals(filterCountry, true) }
        if (category == ExploreCategory.DIVE_SITES) {
            // Both depth limits compare against depthMax and apply only to dive sites. Example:
            // min 20 and max 30 keep a site with depthMax 25.
            filterMinDepth?.let { min -> result = result.filter { it.depthMax >= min } }
            filterMaxDepth?.let { max -> result = result.filter { it.depthMax <= max } }
        }
        // The rating filter applies in every category.
        if (filterMinRating != null) result = result.filter { it.rating >= filterMinRating }
        // The trimmed query matches text in name, description, country or region, ignoring case.
        if (query.isNotBlank()) {
            val q = query.trim()
            result = result.filter { site ->
                site.name.contains(q, ignoreCase = true) ||
                    site.description.contains(q, ignoreCase = true) ||
                    site.country.contains(q, ignoreCase = true) ||
                    site.region.contains(q, ignoreCase = true)
            }
        }

        result = when (sort) {
            // RELEVANCE keeps the order in which the items were loaded.
            ExploreSort.RELEVANCE -> result
            ExploreSort.RATING_DESC -> result.sortedByDescending { it.rating }
            ExploreSort.DEPTH_ASC -> result.sortedBy { it.depthMax }
            // Compares names as plain strings, so the comparison is case-sensitive.
            ExploreSort.NAME_ASC -> result.sortedBy { it.name }
        }

        return result
    }

    companion object {
        /**
         * Builds the model from the graph's explore repository. The unchecked cast expects to be
         * asked only for ExploreViewModel.
         */
        fun factory(graph: AppGraph): ViewModelProvider.Factory =
            object : ViewModelProvider.Factory {
                @Suppress("UNCHECKED_CAST")
                override fun <T : ViewModel> create(modelClass: Class<T>): T =
                    ExploreViewModel(graph.exploreRepository, graph) as T
            }
    }
}
