/*
 * Renders the admin booking calendar as one scrolling list whose items switch on the mode state.
 * In calendar mode it shows the month header, a day grid built from bookingsByDate, a date picker
 * host and the bookings in listForDate; in any other mode it lists every booking from uiState.
 * Child composables read and write the shared MutableState holders, so changing mode, month,
 * selected date or picker visibility recomposes this list. bookingsByDate and listForDate are
 * plain values fixed for each instance.
 */
package com.elronex.app.ui.admin

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.elronex.app.data.remote.dto.AdminBookingLocal
import java.time.LocalDate
import java.time.YearMonth
import java.util.Locale

internal class AdminBookingCalendarRouteContent(
    private val locale: Locale,
    private val bookingsByDate: Map<LocalDate, List<AdminBookingLocal>>,
    private val listForDate: List<AdminBookingLocal>,
    private val uiState: State<AdminBookingCalendarUiState>,
    private val mode: MutableState<BookingCalendarMode>,
    private val displayMonth: MutableState<YearMonth>,
    private val selectedDate: MutableState<LocalDate>,
    private val showDatePicker: MutableState<Boolean>,
) {
    /**
     * Being an operator extension on BoxScope, this can only be called from inside a Box's content
     * with this instance in scope.
     */
    @Composable
    operator fun BoxScope.invoke() {
        LazyColumn(
            Modifier.fillMaxSize(),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            item { AdminBookingCalendarHeader(mode) }
            // Reading mode.value here ties the branch to recomposition, so a mode change from the
            // header swaps the item set.
            if (mode.value == BookingCalendarMode.CALENDAR) {
                item { AdminBookingCalendarMonthHeader(locale, displayMonth) }
                item { AdminBookingCalendarDays(bookingsByDate, locale, displayMonth, selectedDate) }
                item { AdminBookingCalendarSpacer() }
                item { AdminBookingCalendarDatePickerHost(selectedDate, showDatePicker) }
                item { AdminBookingCalendarDivider() }
                if (listForDate.isEmpty()) {
                    item { AdminBookingCalendarEmptyDay() }
                } else {
                    // Rows are keyed by booking id, and LazyColumn rejects duplicate keys, so ids
                    // must be unique within the list.
                    items(listForDate, key = { it.id }) { BookingCalendarRow(it) }
                }
            } else {
                if (uiState.value.bookings.isEmpty()) {
                    item { AdminBookingCalendarEmptyList() }
                } else {
                    items(uiState.value.bookings, key = { it.id }) { BookingCalendarRow(it) }
                }
            }
        }
    }
}
