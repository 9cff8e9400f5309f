/*
 * Holds a centre's public-page data in DiveCenterPublicUiState and loads it on request. refresh
 * marks loading, stores the root base URL used for image paths, and then runs refreshPublicState
 * inside coroutineScope, which suspends until every coroutine started in it completes. The three
 * load functions turn any failure into null or an empty list. isTripPast decides from a trip's
 * dates whether it belongs with past trips.
 */
package com.elronex.app.ui.centers

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.elronex.app.AppGraph
import com.elronex.app.data.remote.dto.CourseListItemDto
import com.elronex.app.data.remote.dto.DiveCenterInstructorDto
import com.elronex.app.data.remote.dto.DiveCenterItemDto
import com.elronex.app.data.remote.dto.TripListItemDto
import com.elronex.app.data.repository.TripsRepository
import java.time.LocalDate
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

data class DiveCenterPublicUiState(
    val loading: Boolean = true,
    val center: DiveCenterItemDto? = null,
    val error: String? = null,
    val courses: List<CourseListItemDto> = emptyList(),
    val instructors: List<DiveCenterInstructorDto> = emptyList(),
    val upcomingTrips: List<TripListItemDto> = emptyList(),
    val pastTrips: List<TripListItemDto> = emptyList(),
    val imageApiRoot: String = "",
)

/** A trip is past once its last day (or, lacking one, its first) is before today. */
fun isTripPast(trip: TripListItemDto, today: LocalDate): Boolean {
    /**
     * Uses endDate, else startDate; only the first ten characters are parsed, so a date-time text
     * keeps just its ISO date part, and no date at all gives false.
     */
    val last = (trip.endDate ?: trip.startDate)?.take(10) ?: return false
    /**
     * Unparseable text counts as not past, and a trip ending today is not past because isBefore is
     * strict.
     */
    return runCatching { LocalDate.parse(last).isBefore(today) }.getOrDefault(false)
}

/** A dive centre's public page: the centre, its courses, instructors and trips, loaded together. */
class DiveCenterPublicViewModel(private val graph: AppGraph, val centerId: String) : ViewModel() {
    val tripsRepo = TripsRepository(graph)
    val _state = MutableStateFlow(DiveCenterPublicUiState())
    val state: StateFlow<DiveCenterPublicUiState> = _state

    fun refresh() {
        // Set before the coroutine starts, so the screen shows progress at once.
        _state.update { it.copy(loading = true) }
        viewModelScope.launch {
            // The root URL is stored ahead of refreshPublicState.
            val root = graph.tokenStore.getRootBaseUrl()
            _state.update { it.copy(imageApiRoot = root) }
            coroutineScope { refreshPublicState(this) }
        }
    }

    /** Null when the centre is unknown or can't be had. */
    suspend fun loadCenter(): DiveCenterItemDto? = runCatching { tripsRepo.getDiveCenter(centerId) }.getOrNull()

    suspend fun loadCourses(): List<CourseListItemDto> = runCatching { tripsRepo.listCourses(centerId) }.getOrDefault(emptyList())

    suspend fun loadInstructors(): List<DiveCenterInstructorDto> =
        runCatching { tripsRepo.listInstructors(centerId) }.getOrDefault(emptyList())

    companion object {
        fun factory(graph: AppGraph, centerId: String): ViewModelProvider.Factory =
            object : ViewModelProvider.Factory {
                @Suppress("UNCHECKED_CAST")
                override fun <T : ViewModel> create(modelClass: Class<T>): T = DiveCenterPublicViewModel(graph, centerId) as T
            }
    }
}
