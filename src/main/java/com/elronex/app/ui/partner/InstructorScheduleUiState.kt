package com.elronex.app.ui.partner

import com.elronex.app.data.remote.dto.AdminBookingLocal

/** UI state for the instructor schedule screen. */
internal data class InstructorScheduleUiState(
    val loading: Boolean = true,
    val bookings: List<AdminBookingLocal> = emptyList(),
    val error: String? = null,
)
