/*
 * Holds the state of one trip's detail screen and fills it from the trips repository. refresh
 * loads the trip and join posts a join request. Both pass the returned trip through withTrip,
 * which uses the cached user to decide whether they may manage the trip and whether they have
 * already joined. Each change replaces the whole TripDetailUiState in one StateFlow, so the screen
 * reads loading, error, join progress and the join outcome from one value. A join message stays
 * set until dismissJoinMessage clears it.
 */
package com.elronex.app.ui.trips

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.elronex.app.AppGraph
import com.elronex.app.R
import com.elronex.app.data.remote.dto.TripListItemDto
import com.elronex.app.data.repository.TripsRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import retrofit2.HttpException

/**
 * loading starts true, so the screen shows progress until the first refresh ends. joinMessage
 * holds a string resource id, not text.
 */
data class TripDetailUiState(
    val loading: Boolean = true,
    val trip: TripListItemDto? = null,
    val error: String? = null,
    val imageApiRoot: String = "",
    val canManageTrip: Boolean = false,
    val joined: Boolean = false,
    val joining: Boolean = false,
    /** Outcome of the last join: the message to show, and whether it worked. */
    val joinMessage: Int? = null,
    val joinOk: Boolean = false,
)

class TripDetailViewModel(private val graph: AppGraph, private val tripId: String) : ViewModel() {
    private val repo = TripsRepository(graph)
    private val _state = MutableStateFlow(TripDetailUiState())
    val state: StateFlow<TripDetailUiState> = _state

    fun refresh() {
        viewModelScope.launch {
            val root = graph.tokenStore.getRootBaseUrl()
            // The copy is made from the state as it is when the answer arrives, so a join outcome
            // written in the meantime is kept. imageApiRoot is stored only on success.
            _state.value = try {
                withTrip(_state.value.copy(loading = false, error = null, imageApiRoot = root), repo.getTrip(tripId))
            } catch (e: Exception) {
                _state.value.copy(loading = false, error = graph.authRepository.parseErrorMessage(e))
            }
        }
    }

    private suspend fun withTrip(s: TripDetailUiState, trip: TripListItemDto): TripDetailUiState {
        val me = graph.authRepository.cachedUser()
        // The user manages a trip they created, or a trip of their own dive centre. A blank centre
        // id on the user never matches, so users without a centre don't manage trips that have
        // none.
        val manages = me != null && (trip.createdBy == me.id || (!me.diveCenterId.isNullOrBlank() && me.diveCenterId == trip.diveCenterId))
        // A null participants list counts as no participants, so joined is false.
        return s.copy(trip = trip, canManageTrip = manages, joined = trip.participants.orEmpty().any { it.userId == me?.id })
    }

    fun join() {
        // joining is set before the launch so the button reacts at once, before the request goes
        // out.
        _state.value = _state.value.copy(joining = true)
        viewModelScope.launch {
            _state.value = try {
                // On success the trip that the join returns replaces the shown one, so
                // participants and joined follow the server's answer.
                withTrip(_state.value.copy(joining = false, joinMessage = R.string.trip_join_success_body, joinOk = true), repo.joinTrip(tripId))
            } catch (e: Exception) {
                val msg = when {
                    // 401 and 409 get their own messages. Any other failure, HTTP or not, falls
                    // back to the common error.
                    e is HttpException && e.code() == 401 -> R.string.trip_join_need_login
                    e is HttpException && e.code() == 409 -> R.string.trip_join_full
                    else -> R.string.common_error
                }
                _state.value.copy(joining = false, joinMessage = msg, joinOk = false)
            }
        }
    }

    fun dismissJoinMessage() {
        _state.value = _state.value.copy(joinMessage = null)
    }

    companion object {
        /**
         * Builds the view model for this trip id whatever class is asked for. The unchecked cast
         * holds only when callers ask for TripDetailViewModel.
         */
        fun factory(graph: AppGraph, tripId: String): ViewModelProvider.Factory =
            object : ViewModelProvider.Factory {
                @Suppress("UNCHECKED_CAST")
                override fun <T : ViewModel> create(modelClass: Class<T>): T = TripDetailViewModel(graph, tripId) as T
            }
    }
}
