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

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AdminBookingCalendarRoute(graph: AppGraph, innerNav: NavController) {
    val model: AdminBookingCalendarViewModel = viewModel(
        factory = AdminBookingCalendarViewModel.factory(graph),
    )
    val state by model.state.collectAsState()
    var mode by remember { mutableStateOf(BookingCalendarMode.CALENDAR) }
    // Both the shown month and the selection start at today and are kept only for as long as
    // remember holds them.
    var displayMonth by remember { mutableStateOf(YearMonth.from(LocalDate.now())) }
    var selectedDate by remember { mutableStateOf(LocalDate.now()) }
    var showDatePicker by remember { mutableStateOf(false) }
    val datePickerState = rememberDatePickerState()
    val cfg = LocalConfiguration.current
    // The first configured locale drives the weekday, month and date labels; the JVM default is
    // used only if that lookup gives null.
    val locale = cfg.locales.get(0) ?: Locale.getDefault()

    // The map is rebuilt only when the bookings list instance changes, not on every recomposition
    // or month change.
    val byDate = remember(state.bookings) {
        val m = mutableMapOf<LocalDate, MutableList<AdminBookingLocal>>()
        for (b in state.bookings) {
            // Only ISO yyyy-MM-dd dates parse. A booking whose date fails to parse is dropped from
            // the map, so it never marks a calendar cell; it still shows in list mode.
            val d = runCatching { LocalDate.parse(b.date) }.getOrNull() ?: continue
            m.getOrPut(d) { mutableListOf() }.add(b)
        }
        m
    }

    // The date is parsed again here rather than read from byDate; unparseable dates come back as
    // null and never match selectedDate.
    val listForSelection = remember(state.bookings, selectedDate) {
        state.bookings.filter { b ->
            runCatching { LocalDate.parse(b.date) }.getOrNull() == selectedDate
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.admin_booking_calendar_title)) },
                navigationIcon = {
                    IconButton(onClick = { innerNav.popBackStack() }) {
                        Icon(painterResource(R.drawable.ic_elronex_logo), contentDescription = null)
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
            // The full-screen spinner shows only when there is nothing to display yet; a reload
            // with existing data uses the pull-to-refresh indicator instead.
            state.loading && state.bookings.isEmpty() -> {
                Box(Modifier.fillMaxSize().padding(padding), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator()
                }
            }
            // An error replaces the content only when no bookings are loaded; with data present
            // the last list stays visible and the error is not shown.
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
                        Text(stringResource(R.string.bookings_retry))
                    }
                }
            }
            else -> {
                // The refresh indicator is driven by the same loading flag, limited to the case
                // where data is already on screen, so it never overlaps the full-screen spinner.
                PullToRefreshBox(
                    isRefreshing = state.loading && state.bookings.isNotEmpty(),
                    onRefresh = { model.refresh() },
                    modifier = Modifier.fillMaxSize().padding(padding),
                ) {
                    LazyColumn(
                        modifier = Modifier.fillMaxSize(),
                        contentPadding = PaddingValues(horizontal = 16.dp, vertical = 8.dp),
                        verticalArrangement = Arrangement.spacedBy(10.dp),
                    ) {
                        item {
                            Row(
                                Modifier.fillMaxWidth(),
                                horizontalArrangement = Arrangement.spacedBy(8.dp),
                            ) {
                                TextButton(onClick = { mode = BookingCalendarMode.CALENDAR }) {
                                    Text(
                                        stringResource(R.string.admin_booking_calendar_view_calendar_mode),
                                        fontWeight = if (mode == BookingCalendarMode.CALENDAR) FontWeight.Bold else FontWeight.Normal,
                                    )
                                }
                                TextButton(onClick = { mode = BookingCalendarMode.LIST }) {
                                    Text(
                                        stringResource(R.string.admin_booking_calendar_view_list_mode),
                                        fontWeight = if (mode == BookingCalendarMode.LIST) FontWeight.Bold else FontWeight.Normal,
                                    )
                                }
                            }
                        }
                        if (mode == BookingCalendarMode.CALENDAR) {
                            item {
                                Card(
                                    modifier = Modifier.fillMaxWidth(),
                                    elevation = CardDefaults.cardElevation(defaultElevation = 1.dp),
                                ) {
                                    Column(Modifier.padding(12.dp)) {
                                        TextButton(
                                            onClick = { showDatePicker = true },
                                            modifier = Modifier.align(Alignment.CenterHorizontally),
                                        ) {
                                            Text(
                                                selectedDate.format(
                                                    DateTimeFormatter.ofLocalizedDate(FormatStyle.FULL).withLocale(locale),
                                                ),
                                            )
                                        }
                                        Row(
                                            Modifier.fillMaxWidth(),
                                            horizontalArrangement = Arrangement.SpaceBetween,
                                            verticalAlignment = Alignment.CenterVertically,
                                        ) {
                                            TextButton(onClick = { displayMonth = displayMonth.minusMonths(1) }) { Text("‹") }
                                            // LLLL is the standalone month name, which some
                                            // locales spell differently from the form used inside
                                            // a full date.
                                            Text(
                                                java.time.format.DateTimeFormatter.ofPattern("LLLL yyyy", locale).format(displayMonth),
                                                style = MaterialTheme.typography.titleMedium,
                                                fontWeight = FontWeight.Bold,
                                            )
                                            TextButton(onClick = { displayMonth = displayMonth.plusMonths(1) }) { Text("›") }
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
                                        val first = displayMonth.atDay(1)
                                        // Empty cells before the 1st in a Monday-first grid
                                        val lead = (first.dayOfWeek.value - DayOfWeek.MONDAY.value + 7) % 7
                                        val daysInMonth = displayMonth.lengthOfMonth()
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
                                                        val date = displayMonth.atDay(day)
                                                        val has = byDate[date]?.isNotEmpty() == true
                                                        val selected = date == selectedDate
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
                                                                    selectedDate = date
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
                                        Spacer(Modifier.height(8.dp))
                                        Text(
                                            stringResource(
                                                R.string.admin_booking_calendar_selected_date_section,
                                                selectedDate.toString(),
                                                listForSelection.size,
                                            ),
                                            style = MaterialTheme.typography.titleSmall,
                                            fontWeight = FontWeight.SemiBold,
                                        )
                                    }
                                }
                            }
                            // This empty message refers to the selected day only; other days may
                            // still have bookings.
                            if (listForSelection.isEmpty()) {
                                item {
                                    Text(
                                        stringResource(R.string.admin_booking_calendar_no_loads),
                                        modifier = Modifier.padding(vertical = 8.dp),
                                        style = MaterialTheme.typography.bodyMedium,
                                    )
                                }
                            } else {
                                // Ids are used as item keys, so they must be unique within the
                                // list; Compose throws on duplicate keys in a LazyColumn.
                                items(listForSelection, key = { it.id }) { b ->
                                    BookingCalendarRow(b)
                                }
                            }
                        } else {
                            // In list mode the same empty message means no bookings were loaded at
                            // all.
                            if (state.bookings.isEmpty()) {
                                item {
                                    Text(
                                        stringResource(R.string.admin_booking_calendar_no_loads),
                                        style = MaterialTheme.typography.bodyMedium,
                                    )
                                }
                            } else {
                                // List mode shows every booking in the order the state holds them,
                                // including those whose date could not be parsed.
                                items(state.bookings, key = { it.id }) { b ->
                                    BookingCalendarRow(b)
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    if (showDatePicker) {
        DatePickerDialog(
            onDismissRequest = { showDatePicker = false },
            confirmButton = {
                TextButton(
                    onClick = {
                        val ms = datePickerState.selectedDateMillis
                        if (ms != null) {
                            // Any exception from the conversion leaves the previous selection and
                            // month unchanged; the dialog still closes below.
                            runCatching {
                                selectedDate = Instant.ofEpochMilli(ms).atZone(ZoneId.systemDefault()).toLocalDate()
                                // The grid jumps to the picked date's month so the new selection
                                // is visible and highlighted.
                                displayMonth = YearMonth.from(selectedDate)
                            }
                        }
                        showDatePicker = false
                    },
                ) { Text(stringResource(R.string.common_ok)) }
            },
            dismissButton = {
                TextButton(onClick = { showDatePicker = false }) {
                    Text(stringResource(R.string.common_cancel))
                }
            },
        ) {
            DatePicker(state = datePickerState)
        }
    }
}

@Composable
private fun BookingCalendarRow(booking: AdminBookingLocal) {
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
                // The raw date string is shown as received, so it also appears for dates that did
                // not parse.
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
            val amountLabel = formatCurrency(booking.amount)
            Column(horizontalAlignment = Alignment.End) {
                Text(
                    amountLabel,
                    fontWeight = FontWeight.SemiBold,
                    style = MaterialTheme.typography.bodyMedium,
                )
                val statusLabel = bookingStatusLabel(booking.status)
                // Status matching ignores case; any other status falls back to the neutral variant
                // colour.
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
    // An unknown status is shown as its raw text rather than hidden or mapped to a default label.
    return when (status.lowercase()) {
        "pending" -> stringResource(R.string.admin_bookings_status_pending)
        "confirmed" -> stringResource(R.string.admin_bookings_status_confirmed)
        "completed" -> stringResource(R.string.admin_bookings_status_completed)
        "cancelled" -> stringResource(R.string.admin_bookings_status_cancelled)
        else -> status
    }
}

/**
 * Currency follows the JVM default locale, not the configuration locale used for dates above.
 */
private fun formatCurrency(amount: Double): String {
    return runCatching {
        val fmt = NumberFormat.getCurrencyInstance(Locale.getDefault())
        fmt.format(amount)
    }.getOrElse { "$" + String.format(Locale.US, "%.2f", amount) }
}
