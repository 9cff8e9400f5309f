/*
 * Shows the instructor's bookings in a scrolling list, either those of one picked day or all of
 * them. InstructorScheduleViewModel loads the bookings through AdminBookingsRepository into a
 * StateFlow, once on construction and again on each refresh call. The route collects that state
 * and filters it by the current mode and selected day on every recomposition. The selected day is
 * held as UTC epoch millis, which is what the Material3 date picker reads and writes, and is
 * turned back into an ISO yyyy-MM-dd string to match each booking's date.
 */
package com.elronex.app.ui.partner

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.compose.viewModel
import com.elronex.app.AppGraph
import com.elronex.app.R
import com.elronex.app.data.AdminBookingsRepository
import com.elronex.app.data.remote.dto.AdminBookingLocal
import com.elronex.app.ui.admin.BookingCalendarRow
import com.elronex.app.ui.admin.adminFactory
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneOffset
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/** The instructor's bookings: the device's bookings cache, by date and time. */
internal class InstructorScheduleViewModel(private val graph: AppGraph) : ViewModel() {
    /**
     * Only the view model writes this; the UI sees the read-only view below.
     */
    private val _state = MutableStateFlow(InstructorScheduleUiState())
    val state: StateFlow<InstructorScheduleUiState> = _state.asStateFlow()

    /**
     * Starts the first load as soon as the view model is built, so the screen needs no separate
     * trigger.
     */
    init {
        refresh()
    }

    fun refresh() {
        viewModelScope.launch {
            // Sets loading and clears the previous error before the load, which keeps the
            // empty-list hint hidden while the load runs.
            _state.update { it.copy(loading = true, error = null) }
            // Sorts on the date and start time joined into one string, so order is by text: two
            // bookings on the same date at "09:00" and "10:30" compare on "09" < "10". A failure
            // keeps the previous bookings and shows the exception's message.
            runCatching { AdminBookingsRepository(graph).loadAll().sortedBy { it.date + it.startTime } }
                .onSuccess { list -> _state.update { it.copy(loading = false, bookings = list) } }
                .onFailure { e -> _state.update { it.copy(loading = false, error = e.message) } }
        }
    }

    companion object {
        /**
         * Hands the constructor to adminFactory so viewModel() can build this class with the
         * graph.
         */
        fun factory(graph: AppGraph) = adminFactory { InstructorScheduleViewModel(graph) }
    }
}

@Composable
internal fun InstructorBookingRow(booking: AdminBookingLocal) = BookingCalendarRow(booking)

/** The instructor's schedule tab: the bookings of a picked day (calendar mode) or all of them (list mode). */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun InstructorScheduleRoute(graph: AppGraph) {
    val vm: InstructorScheduleViewModel = viewModel(factory = InstructorScheduleViewModel.factory(graph))
    val state = vm.state.collectAsState()
    // 0 is calendar mode (one day) and 1 is list mode (every booking); the filter below and the
    // date-picker branch both read these two values.
    val mode = remember { mutableIntStateOf(0) }
    // Today's device-local date taken as midnight UTC, the form the date picker uses for its
    // selected millis.
    val selectedMillis = remember { mutableLongStateOf(LocalDate.now().atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli()) }
    val showPicker = remember { mutableStateOf(false) }
    // Read back in UTC, so the string is the same calendar date the picker shows; in a zone at
    // UTC-5 a local reading would give 19:00 of the previous day.
    val day = Instant.ofEpochMilli(selectedMillis.longValue).atZone(ZoneOffset.UTC).toLocalDate().toString()
    // List mode lets every booking through; calendar mode keeps only those whose date string
    // equals the selected day. The view model's sort order is kept.
    val shown = state.value.bookings.filter { mode.intValue == 1 || it.date == day }

    LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        item { InstructorScheduleHeaderItem(vm, state) }
        item { ModeSegmentsItem(mode) }
        // The date picker row and the day heading exist only in calendar mode.
        if (mode.intValue == 0) {
            item { DatePickerItem(showPicker, day, mode) }
            item { Text(stringResource(R.string.partner_schedule_for_day), fontWeight = FontWeight.SemiBold) }
        }
        state.value.error?.let { item { Text(it, color = MaterialTheme.colorScheme.error) } }
        // The hint waits for loading to end so it does not flash during the first load.
        if (!state.value.loading && shown.isEmpty()) {
            item { Text(stringResource(R.string.partner_schedule_no_bookings), color = MaterialTheme.colorScheme.onSurfaceVariant) }
        }
        // Rows are keyed by booking id so they keep their identity as the filter changes;
        // LazyColumn rejects duplicate keys, so ids must be unique.
        items(shown.size, key = { shown[it].id }) { InstructorScheduleRowContent(shown)(this, it) }
    }

    if (showPicker.value) {
        // Starts from the current selection; this state leaves composition with the dialog, so
        // each opening starts fresh.
        val pickerState = rememberDatePickerState(initialSelectedDateMillis = selectedMillis.longValue)
        DatePickerDialog(
            onDismissRequest = { showPicker.value = false },
            confirmButton = { DatePickerConfirmButton(pickerState, selectedMillis, showPicker)() },
        ) { DatePicker(pickerState) }
    }
}
