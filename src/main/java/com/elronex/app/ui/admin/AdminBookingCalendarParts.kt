package com.elronex.app.ui.admin

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.elronex.app.R
import com.elronex.app.data.remote.dto.AdminBookingLocal
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.YearMonth
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle
import java.time.format.TextStyle
import java.util.Locale

// The pieces of the booking calendar that AdminBookingCalendarRouteContent stacks.

@Composable
internal fun AdminBookingCalendarHeader(mode: MutableState<BookingCalendarMode>) {
    Row(
        Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        TextButton(onClick = { mode.value = BookingCalendarMode.CALENDAR }) {
            Text(
                stringResource(R.string.admin_booking_calendar_mode_calendar),
                fontWeight = if (mode.value == BookingCalendarMode.CALENDAR) FontWeight.Bold else FontWeight.Normal,
            )
        }
        TextButton(onClick = { mode.value = BookingCalendarMode.LIST }) {
            Text(
                stringResource(R.string.admin_booking_calendar_mode_list),
                fontWeight = if (mode.value == BookingCalendarMode.LIST) FontWeight.Bold else FontWeight.Normal,
            )
        }
    }
}

@Composable
internal fun AdminBookingCalendarMonthHeader(locale: Locale, displayMonth: MutableState<YearMonth>) {
    Column {
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            TextButton(onClick = { displayMonth.value = displayMonth.value.minusMonths(1) }) { Text("‹") }
            // LLLL is the standalone month name, which some
            // locales spell differently from the form used inside
            // a full date.
            Text(
                DateTimeFormatter.ofPattern("LLLL yyyy", locale).format(displayMonth.value),
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.Bold,
            )
            TextButton(onClick = { displayMonth.value = displayMonth.value.plusMonths(1) }) { Text("›") }
        }
        // DayOfWeek.values() runs Monday to Sunday, which matches
        // the Monday-first column order of the grid below.
        val dows = DayOfWeek.values().toList()
        Row(Modifier.fillMaxWidth(), Arrangement.SpaceEvenly) {
            dows.forEach { dow ->
                Text(
                    dow.getDisplayName(TextStyle.SHORT, locale),
                    modifier = Modifier.weight(1f),
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        }
    }
}

@Composable
internal fun AdminBookingCalendarDays(
    byDate: Map<LocalDate, List<AdminBookingLocal>>,
    locale: Locale,
    displayMonth: MutableState<YearMonth>,
    selectedDate: MutableState<LocalDate>,
) {
    val month = displayMonth.value
    Column {
        val first = month.atDay(1)
        // Empty cells before the 1st in a Monday-first grid
        val lead = (first.dayOfWeek.value - DayOfWeek.MONDAY.value + 7) % 7
        val daysInMonth = month.lengthOfMonth()
        var day = 1
        // Six rows of seven hold at most 6 + 31 = 37 cells, so
        // every month fits; rows after the last day are skipped by
        // the break below.
        for (row in 0 until 6) {
            if (day > daysInMonth) break
            Row(Modifier.fillMaxWidth(), Arrangement.SpaceEvenly) {
                for (col in 0 until 7) {
                    val cellIndex = row * 7 + col
                    // Blank cells still take weight 1f so all seven
                    // columns keep equal width and stay under their
                    // weekday headers.
                    if (cellIndex < lead || day > daysInMonth) {
                        Spacer(Modifier.weight(1f).height(40.dp))
                    } else {
                        val date = month.atDay(day)
                        val has = byDate[date]?.isNotEmpty() == true
                        val selected = date == selectedDate.value
                        Box(
                            modifier = Modifier
                                .weight(1f)
                                .height(40.dp)
                                .padding(2.dp)
                                .clip(RoundedCornerShape(8.dp))
                                .background(
                                    when {
                                        // Selection takes precedence over the has-bookings
                                        // tint, so a selected day with bookings looks the
                                        // same as any selected day except for the bold text.
                                        selected -> MaterialTheme.colorScheme.primary
                                        has -> MaterialTheme.colorScheme.primaryContainer
                                        else -> MaterialTheme.colorScheme.surfaceVariant
                                    },
                                )
                                .clickable {
                                    // Tapping a day changes only the selection; the
                                    // shown month stays the same.
                                    selectedDate.value = date
                                },
                            contentAlignment = Alignment.Center,
                        ) {
                            Text(
                                text = day.toString(),
                                color = when {
                                    selected -> MaterialTheme.colorScheme.onPrimary
                                    has -> MaterialTheme.colorScheme.onPrimaryContainer
                                    else -> MaterialTheme.colorScheme.onSurface
                                },
                                style = MaterialTheme.typography.labelLarge,
                                fontWeight = if (has) FontWeight.Bold else FontWeight.Normal,
                            )
                        }
                        // The day only advances in filled cells, so blank
                        // lead cells never use up a day number.
                        day++
                    }
                }
            }
        }
    }
}

@Composable
internal fun AdminBookingCalendarSpacer() {
    Spacer(Modifier.height(8.dp))
}

/** The selected day, in full; tapping it opens the date picker. */
@Composable
internal fun AdminBookingCalendarDatePickerHost(selectedDate: MutableState<LocalDate>, showDatePicker: MutableState<Boolean>) {
    Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
        TextButton(onClick = { showDatePicker.value = true }) {
            Text(selectedDate.value.format(DateTimeFormatter.ofLocalizedDate(FormatStyle.FULL)))
        }
    }
}

@Composable
internal fun AdminBookingCalendarDivider() {
    HorizontalDivider()
}

// This empty message refers to the selected day only; other days may
// still have bookings.
@Composable
internal fun AdminBookingCalendarEmptyDay() {
    Text(
        stringResource(R.string.admin_booking_calendar_no_bookings),
        modifier = Modifier.padding(vertical = 8.dp),
        style = MaterialTheme.typography.bodyMedium,
    )
}

// In list mode the same empty message means no bookings were loaded at
// all.
@Composable
internal fun AdminBookingCalendarEmptyList() {
    Text(
        stringResource(R.string.admin_booking_calendar_no_bookings),
        style = MaterialTheme.typography.bodyMedium,
    )
}
