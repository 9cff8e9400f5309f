/*
 * Shows an admin a calendar of bookings. The route collects the view model's state, groups
 * bookings by their parsed date and filters those for the selected day. It hands these, together
 * with the mode, month, selected-date and dialog holders, to a content object. The top-level when
 * picks a full-screen spinner, a full-screen error with retry, or the pull-to-refresh content, so
 * existing bookings stay visible during reloads and after errors. A date picker dialog, controlled
 * by the shared flag, writes the chosen day and moves the displayed month to it, while
 * BookingCalendarRow renders one booking as a card using bookingStatusLabel and formatCurrency.
 */
package com.elronex.app.ui.admin

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.elronex.app.AppGraph
import com.elronex.app.R
import com.elronex.app.data.remote.dto.AdminBookingLocal
import com.elronex.app.ui.theme.elroNexTopAppBarColors
import java.text.NumberFormat
import java.time.DayOfWeek
import java.time.Instant
import java.time.LocalDate
import java.time.YearMonth
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle
import java.time.format.TextStyle
import java.util.Locale

/**
 * Keeps all screen-local UI state in remembered holders, so it survives recomposition but resets
 * when the route leaves composition; the view model comes from the graph-based factory.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AdminBookingCalendarRoute(graph: AppGraph, innerNav: NavController) {
    val model: AdminBookingCalendarViewModel = viewModel(
        factory = AdminBookingCalendarViewModel.factory(graph),
    )
    // Kept as the State object as well as delegated into state, because the content object
    // receives the holder itself while this function reads fields through state.
    val uiState = model.state.collectAsState()
    val state by uiState
    val mode = remember { mutableStateOf(BookingCalendarMode.CALENDAR) }
    // Both start at today: the displayed month is the one containing today, and the selected day
    // is today, so the day list opens on today's bookings.
    val displayMonth = remember { mutableStateOf(YearMonth.from(LocalDate.now())) }
    val selectedDate = remember { mutableStateOf(LocalDate.now()) }
    val showDatePicker = remember { mutableStateOf(false) }
    val datePickerState = rememberDatePickerState()
    val cfg = LocalConfiguration.current
    // First locale from the configuration, or the JVM default if that yields null; it is only
    // passed on to the content object.
    val locale = cfg.locales.get(0) ?: Locale.getDefault()

    // Recomputed only when the bookings list changes. Each date string is parsed as an ISO local
    // date, and bookings whose date fails to parse are skipped, so they appear under no day.
    // Example: two bookings on the same day plus one with an unparseable date give one key holding
    // a list of two.
    val byDate = remember(state.bookings) {
        val m = mutableMapOf<LocalDate, MutableList<AdminBookingLocal>>()
        for (b in state.bookings) {
            val d = runCatching { LocalDate.parse(b.date) }.getOrNull() ?: continue
            m.getOrPut(d) { mutableListOf() }.add(b)
        }
        m
    }

    // Filters the flat list again instead of reading byDate, keyed on bookings and the selected
    // day; an unparseable date yields null, which never equals the selected date, so such bookings
    // are excluded here too.
    val listForSelection = remember(state.bookings, selectedDate.value) {
        state.bookings.filter { b ->
            runCatching { LocalDate.parse(b.date) }.getOrNull() == selectedDate.value
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.admin_booking_calendar_title)) },
                navigationIcon = {
                    IconButton(onClick = { innerNav.popBackStack() }) {
                        Icon(painterResource(R.drawable.brand_logo_mask), contentDescription = null)
                    }
                },
                actions = {
                    IconButton(onClick = { model.refresh() }, enabled = !state.loading) {
                        Icon(Icons.Default.Refresh, contentDescription = null)
                    }
                },
                colors = elroNexTopAppBarColors(),
            )
        },
    ) { padding ->
        when {
            // The spinner replaces everything only when nothing is loaded yet; once bookings
            // exist, a reload is shown by the pull-to-refresh indicator instead.
            state.loading && state.bookings.isEmpty() -> {
                Box(Modifier.fillMaxSize().padding(padding), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator()
                }
            }
            // An error takes over the screen only when there are no bookings; with bookings
            // present the calendar stays visible. Retry calls the same refresh as the toolbar
            // button.
            state.error != null && state.bookings.isEmpty() -> {
                Column(
                    modifier = Modifier.fillMaxSize().padding(padding).padding(24.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.Center,
                ) {
                    Text(
                        text = state.error ?: stringResource(R.string.common_error),
                        color = MaterialTheme.colorScheme.error,
                    )
                    Spacer(Modifier.height(12.dp))
                    TextButton(onClick = { model.refresh() }) {
                        Text(stringResource(R.string.common_retry))
                    }
                }
            }
            else -> {
                // isRefreshing mirrors the spinner rule above: true only while loading with
                // bookings already shown.
                PullToRefreshBox(
                    isRefreshing = state.loading && state.bookings.isNotEmpty(),
                    onRefresh = { model.refresh() },
                    modifier = Modifier.fillMaxSize().padding(padding),
                ) {
                    // Builds a content object from the grouped data and the shared holders each
                    // time this block recomposes, then calls its invoke with it as receiver.
                    with(
                        AdminBookingCalendarRouteContent(
                            locale, byDate, listForSelection, uiState, mode, displayMonth, selectedDate, showDatePicker,
                        ),
                    ) { invoke() }
                }
            }
        }
    }

    // Shown while the flag is true; confirm, cancel and outside dismissal all clear it.
    if (showDatePicker.value) {
        DatePickerDialog(
            onDismissRequest = { showDatePicker.value = false },
            confirmButton = {
                TextButton(
                    onClick = {
                        val ms = datePickerState.selectedDateMillis
                        if (ms != null) {
                            // A null selection leaves the date and month unchanged, and an
                            // exception in the conversion is swallowed; in both cases the dialog
                            // still closes.
                            runCatching {
                                // The picker's millis are turned into a local date in the system
                                // time zone, then the displayed month jumps to that date's month
                                // so the calendar shows the chosen day.
                                selectedDate.value = Instant.ofEpochMilli(ms).atZone(ZoneId.systemDefault()).toLocalDate()
                                displayMonth.value = YearMonth.from(selectedDate.value)
                            }
                        }
                        showDatePicker.value = false
                    },
                ) { Text(stringResource(R.string.common_ok)) }
            },
            dismissButton = {
                TextButton(onClick = { showDatePicker.value = false }) {
                    Text(stringResource(R.string.common_cancel))
                }
            },
        ) {
            DatePicker(state = datePickerState)
        }
    }
}

/**
 * Card for one booking: date, start time and centre line on the left taking the remaining width,
 * amount and status on the right aligned to the end.
 */
@Composable
internal fun BookingCalendarRow(booking: AdminBookingLocal) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        elevation = CardDefaults.cardElevation(defaultElevation = 1.dp),
    ) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(14.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Column(Modifier.weight(1f)) {
                // Date and start time are shown as the raw strings from the booking, without
                // parsing or formatting.
                Text(
                    booking.date,
                    fontWeight = FontWeight.SemiBold,
                    style = MaterialTheme.typography.titleSmall,
                )
                Text(
                    booking.startTime,
                    style = MaterialTheme.typography.bodySmall,
                )
                Text(
                    stringResource(R.string.admin_bookings_center_line, booking.diveCenterId),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
            // Currency symbol and separators come from formatCurrency, which uses the JVM default
            // locale.
            val amountLabel = formatCurrency(booking.amount)
            Column(horizontalAlignment = Alignment.End) {
                Text(
                    amountLabel,
                    fontWeight = FontWeight.SemiBold,
                    style = MaterialTheme.typography.bodyMedium,
                )
                val statusLabel = bookingStatusLabel(booking.status)
                // Status is matched case-insensitively; each of the four known values has a fixed
                // colour, and any other status falls back to the theme's onSurfaceVariant colour.
                val statusColor = when (booking.status.lowercase()) {
                    "pending" -> Color(0xFFF57C00)
                    "confirmed" -> Color(0xFF1565C0)
                    "completed" -> Color(0xFF2E7D32)
                    "cancelled" -> Color(0xFFC62828)
                    else -> MaterialTheme.colorScheme.onSurfaceVariant
                }
                Text(
                    statusLabel,
                    color = statusColor,
                    style = MaterialTheme.typography.labelMedium,
                )
            }
        }
    }
}

@Composable
private fun bookingStatusLabel(status: String): String {
    // Same case-insensitive match as the colour in BookingCalendarRow; an unknown status such as
    // "refunded" is returned unchanged, so it is still shown as text.
    return when (status.lowercase()) {
        "pending" -> stringResource(R.string.admin_bookings_status_pending)
        "confirmed" -> stringResource(R.string.admin_bookings_status_confirmed)
        "completed" -> stringResource(R.string.admin_bookings_status_completed)
        "cancelled" -> stringResource(R.string.admin_bookings_status_cancelled)
        else -> status
    }
}

/**
 * Formats with the default locale's currency instance; with a US default, 1234.5 becomes
 * $1,234.50. If creating or using the formatter throws, it falls back to a dollar sign plus two
 * decimals formatted with Locale.US, giving $1234.50 with no grouping.
 */
internal fun formatCurrency(amount: Double): String {
    return runCatching {
        val fmt = NumberFormat.getCurrencyInstance(Locale.getDefault())
        fmt.format(amount)
    }.getOrElse { "$" + String.format(Locale.US, "%.2f", amount) }
}
