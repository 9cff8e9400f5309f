package com.elronex.app.ui.admin

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.elronex.app.AppGraph
import com.elronex.app.data.AdminBookingsRepository
import com.elronex.app.ui.partner.InstructorScheduleUiState
import com.elronex.app.ui.partner.InstructorScheduleViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

internal fun adminFactory(make: () -> ViewModel): ViewModelProvider.Factory = object : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = make() as T
}

enum class BookingCalendarMode { CALENDAR, LIST }

/** The booking calendar and booking management read the admin bookings cache, as the instructor schedule does. */
internal typealias AdminBookingCalendarUiState = InstructorScheduleUiState
internal typealias AdminBookingsUiState = InstructorScheduleUiState
internal typealias AdminBookingCalendarViewModel = InstructorScheduleViewModel

/** Booking management: the admin bookings cache, newest first, and status changes saved back to it. */
internal class AdminBookingsViewModel(private val graph: AppGraph) : ViewModel() {
    private val repo = AdminBookingsRepository(graph)
    private val _state = MutableStateFlow(AdminBookingsUiState())
    val state: StateFlow<AdminBookingsUiState> = _state.asStateFlow()

    init {
        refresh()
    }

    fun refresh() {
        viewModelScope.launch {
            _state.update { it.copy(loading = true, error = null) }
            runCatching { repo.loadAll().sortedByDescending { it.date + it.startTime } }
                .onSuccess { list -> _state.update { it.copy(loading = false, bookings = list) } }
                .onFailure { e -> _state.update { it.copy(loading = false, error = e.message) } }
        }
    }

    fun setStatus(id: String, status: String) {
        viewModelScope.launch {
            runCatching {
                val all = repo.loadAll().map { if (it.id == id) it.copy(status = status) else it }
                repo.saveAll(all)
            }.onFailure { e -> _state.update { it.copy(error = e.message) } }
            refresh()
        }
    }

    companion object {
        fun factory(graph: AppGraph): ViewModelProvider.Factory = adminFactory { AdminBookingsViewModel(graph) }
    }
}
