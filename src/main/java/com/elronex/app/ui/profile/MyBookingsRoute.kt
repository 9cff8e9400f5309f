package com.elronex.app.ui.profile

import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.elronex.app.AppGraph
import com.elronex.app.R
import com.elronex.app.data.BookingRepository
import com.elronex.app.data.remote.dto.UserBookingDto
import com.elronex.app.ui.explore.MapFullscreenBackButton
import com.elronex.app.ui.theme.elroNexTopAppBarColors
import java.util.Locale

/** Status filters of the list; null shows every booking. */
private val myBookingFilters = listOf(
    null to R.string.admin_bookings_status_all,
    "pending" to R.string.admin_bookings_status_pending,
    "confirmed" to R.string.admin_bookings_status_confirmed,
    "completed" to R.string.admin_bookings_status_completed,
    "cancelled" to R.string.admin_bookings_status_cancelled,
)

/** The signed-in user's bookings, filtered by status; a tap opens a booking's details. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MyBookingsRoute(graph: AppGraph, innerNav: NavController) {
    val context = LocalContext.current
    var items by remember { mutableStateOf<List<UserBookingDto>?>(null) }
    var error by remember { mutableStateOf<String?>(null) }
    var reload by remember { mutableIntStateOf(0) }
    var filter by remember { mutableStateOf<String?>(null) }
    var detail by remember { mutableStateOf<UserBookingDto?>(null) }
    LaunchedEffect(reload) {
        error = null
        BookingRepository(graph).listMine()
            .onSuccess { list -> items = list.sortedByDescending { it.date + it.startTime } }
            .onFailure { error = it.message ?: context.getString(R.string.common_error) }
    }
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.screen_my_bookings)) },
                navigationIcon = { MapFullscreenBackButton(innerNav) },
                colors = elroNexTopAppBarColors(),
            )
        },
    ) { padding ->
        Column(Modifier.fillMaxSize().padding(padding)) {
            Row(Modifier.horizontalScroll(rememberScrollState()).padding(horizontal = 16.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                myBookingFilters.forEach { (key, label) -> FilterChip(filter == key, { filter = key }, label = { Text(stringResource(label)) }) }
            }
            val list = items
            val shown = list?.filter { filter == null || it.status == filter }
            when {
                error != null -> {
                    Text(error.orEmpty(), color = MaterialTheme.colorScheme.error, modifier = Modifier.padding(16.dp))
                    TextButton(onClick = { reload++ }) { Text(stringResource(R.string.common_retry)) }
                }
                shown == null -> CircularProgressIndicator(Modifier.padding(16.dp))
                shown.isEmpty() -> Text(
                    stringResource(if (list.isEmpty()) R.string.my_bookings_empty_all else R.string.my_bookings_empty_filter),
                    modifier = Modifier.padding(16.dp),
                )
                else -> LazyColumn {
                    items(shown, key = { it.id }) { b -> BookingRow(b) { detail = b } }
                }
            }
        }
    }
    detail?.let { b ->
        AlertDialog(
            onDismissRequest = { detail = null },
            title = { Text(b.centerName ?: stringResource(R.string.my_bookings_detail_unknown)) },
            text = {
                Column {
                    Text(stringResource(R.string.my_bookings_sheet_details_section), fontWeight = FontWeight.SemiBold)
                    DetailLine(R.string.my_bookings_sheet_row_id, b.id)
                    DetailLine(R.string.admin_bookings_detail_service, b.serviceName ?: stringResource(R.string.my_bookings_detail_unknown))
                    DetailLine(R.string.my_bookings_sheet_row_date, b.date)
                    DetailLine(R.string.my_bookings_sheet_row_time, b.startTime)
                    DetailLine(R.string.my_bookings_sheet_row_participants, b.participants.joinToString { it.name })
                    DetailLine(R.string.my_bookings_sheet_row_status, stringResource(bookingStatusLabel(b.status)))
                    DetailLine(R.string.my_bookings_sheet_row_payment_method, stringResource(paymentLabel(b.payment?.method)))
                    DetailLine(R.string.my_bookings_sheet_row_amount, amountText(b))
                    b.notes?.let { DetailLine(R.string.booking_notes_label, it) }
                }
            },
            confirmButton = { TextButton(onClick = { detail = null }) { Text(stringResource(R.string.common_close)) } },
        )
    }
}

@Composable
private fun BookingRow(b: UserBookingDto, onClick: () -> Unit) {
    Column(Modifier.fillMaxWidth().clickable(onClick = onClick).padding(horizontal = 16.dp, vertical = 12.dp)) {
        Text(listOfNotNull(b.centerName, b.serviceName).joinToString(" · "), fontWeight = FontWeight.SemiBold)
        Text("${b.date} ${b.startTime} · ${stringResource(bookingStatusLabel(b.status))}", color = MaterialTheme.colorScheme.onSurfaceVariant)
        Text(amountText(b), style = MaterialTheme.typography.bodySmall)
    }
    HorizontalDivider()
}

@Composable
private fun DetailLine(label: Int, value: String) = Text("${stringResource(label)}: $value")

@Composable
private fun amountText(b: UserBookingDto): String =
    b.payment?.takeIf { it.amount > 0 }?.let { String.format(Locale.US, "%.2f %s", it.amount, it.currency ?: "EUR") }
        ?: stringResource(R.string.my_bookings_amount_unknown)

private fun bookingStatusLabel(status: String): Int = when (status) {
    "confirmed" -> R.string.admin_bookings_status_confirmed
    "completed" -> R.string.admin_bookings_status_completed
    "cancelled" -> R.string.admin_bookings_status_cancelled
    "quoted" -> R.string.my_bookings_status_quoted
    "refunded" -> R.string.my_bookings_status_refunded
    else -> R.string.admin_bookings_status_pending
}

private fun paymentLabel(method: String?): Int = when (method) {
    "google" -> R.string.my_bookings_sheet_pay_google
    "online" -> R.string.my_bookings_sheet_pay_online
    else -> R.string.my_bookings_sheet_pay_onsite
}
