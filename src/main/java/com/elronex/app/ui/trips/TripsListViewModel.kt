/*
 * Loads the trip list and decides which trips a search and a filter chip keep. TripsListViewModel
 * fetches all trips, or one centre's trips, through the repository and publishes them sorted by
 * start date in one state flow. matches and isFull are pure checks on a single trip, which the
 * list screen applies to the loaded list.
 */
package com.elronex.app.ui.trips

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.elronex.app.AppGraph
import com.elronex.app.data.remote.dto.TripListItemDto
import com.elronex.app.data.repository.TripsRepository
import java.time.LocalDate
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/**
 * loading starts true, so the first frame counts as loading before refresh has run.
 */
data class TripsListUiState(
    val loading: Boolean = true,
    val trips: List<TripListItemDto> = emptyList(),
    val error: String? = null,
)

enum class TripsListFilter { ALL, UPCOMING, FULL, DAILY, SAFARI }

/** True when the trip has no free spot left. */
fun TripListItemDto.isFull(): Boolean = freeSpots != null && freeSpots <= 0

/** Whether the trip passes the chip filter and the search text (place, hotel, yacht or description). */
fun TripListItemDto.matches(filter: TripsListFilter, query: String, today: LocalDate): Boolean {
    // The query is trimmed, so a query of only spaces counts as empty and matches every trip.
    val q = query.trim()
    // Null fields are skipped, and a match in any one field (case ignored) is enough.
    val text = q.isEmpty() || listOfNotNull(country, region, hotelLabel, yachtLabel, description).any { it.contains(q, ignoreCase = true) }
    return text && when (filter) {
        TripsListFilter.ALL -> true
        // This compares yyyy-MM-dd strings, which sort like dates. take(10) drops any time part,
        // and a trip starting today counts as upcoming.
        TripsListFilter.UPCOMING -> startDate != null && startDate.take(10) >= today.toString()
        // A trip without freeSpots is never full.
        TripsListFilter.FULL -> isFull()
        TripsListFilter.DAILY -> tripType.equals("daily", ignoreCase = true)
        TripsListFilter.SAFARI -> tripType.equals("safari", ignoreCase = true)
    }
}

/** All trips, or one centre's trips when centerId is given. */
class TripsListViewModel(private val graph: AppGraph, private val centerId: String?) : ViewModel() {
    private val _state = MutableStateFlow(TripsListUiState())
    val state: StateFlow<TripsListUiState> = _state

    fun refresh() {
        // Setting loading and clearing the error before the launch shows the refresh indicator at
        // once and removes an old error.
        _state.value = _state.value.copy(loading = true, error = null)
        viewModelScope.launch {
            _state.value = try {
                // A fresh state on success drops any earlier error. sortedBy compares the strings
                // and puts trips without a start date first.
                TripsListUiState(loading = false, trips = TripsRepository(graph).listTrips(centerId).sortedBy { it.startDate })
            } catch (e: Exception) {
                // On failure the previous trips stay, so the list does not empty out.
                _state.value.copy(loading = false, error = graph.authRepository.parseErrorMessage(e))
            }
        }
    }

    companion object {
        fun factory(graph: AppGraph, centerId: String? = null): ViewModelProvider.Factory =
            object : ViewModelProvider.Factory {
                @Suppress("UNCHECKED_CAST")
                override fun <T : ViewModel> create(modelClass: Class<T>): T = TripsListViewModel(graph, centerId) as T
            }
    }
}
