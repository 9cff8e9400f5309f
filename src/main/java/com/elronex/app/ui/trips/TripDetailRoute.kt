/*
 * Draws the trip detail screen from TripDetailViewModel's state. It takes the view model keyed by
 * trip id and asks it to refresh whenever the route enters composition. Until a trip is present it
 * shows a spinner or an error; after that it lays out the sections in a lazy column and skips each
 * section whose data is empty. Joining goes through a local confirm flag before vm.join, and the
 * view model's joinMessage and joinOk drive the result dialog, which dismissJoinMessage closes.
 * The back and edit buttons, photo items, participant details and program text come from helpers
 * that return lambdas, which are invoked in place.
 */
package com.elronex.app.ui.trips

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.elronex.app.AppGraph
import com.elronex.app.R
import com.elronex.app.data.remote.dto.TripPriceDto
import com.elronex.app.ui.navigation.InnerRoutes
import com.elronex.app.ui.theme.elroNexTopAppBarColors
import com.google.gson.GsonBuilder

/** A trip: photos, facts, prices, program, expenses, organiser, participants; join, and edit for its managers. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun TripDetailRoute(graph: AppGraph, tripId: String, innerNav: NavController) {
    // The key gives each trip id its own view model in the store, so opening another trip does not
    // reuse this one's state.
    val vm: TripDetailViewModel = viewModel(key = "trip_$tripId", factory = TripDetailViewModel.factory(graph, tripId))
    val state = vm.state.collectAsState()
    // Loads on arrival and again on coming back from editing.
    LaunchedEffect(Unit) { vm.refresh() }
    // The confirm flag lives only in this composition, not in the view model.
    val confirmJoin = remember { mutableStateOf(false) }
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(state.value.trip?.let { tripPlace(it) } ?: stringResource(R.string.trip_detail_title), maxLines = 1) },
                navigationIcon = { TripDetailBackButton(innerNav)() },
                actions = { TripDetailEditButton(innerNav, tripId, state)(this) },
                colors = elroNexTopAppBarColors(),
            )
        },
    ) { padding ->
        val trip = state.value.trip
        if (trip == null) {
            Box(Modifier.fillMaxSize().padding(padding), contentAlignment = Alignment.Center) {
                // Without a trip: a spinner while loading, otherwise the view model's error text,
                // or the generic one when that is null.
                if (state.value.loading) CircularProgressIndicator() else Text(state.value.error ?: stringResource(R.string.common_error))
            }
            // Leaves the Scaffold content early, so none of the sections below are composed
            // without a trip.
            return@Scaffold
        }
        LazyColumn(
            Modifier.fillMaxSize().padding(padding),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // Reuses the list card as a header, with a click that does nothing.
            item { TripListCard(trip) {} }
            trip.description?.takeIf { it.isNotBlank() }?.let { d -> item { Text(d) } }
            item {
                // Daily trips show the hotel label and all others the yacht label; the pair holds
                // the caption resource and the value, and the line appears only when the value is
                // not blank.
                val stay = if (trip.tripType.equals("daily", true)) R.string.trip_detail_hotel to trip.hotelLabel
                else R.string.trip_detail_yacht to trip.yachtLabel
                stay.second?.takeIf { it.isNotBlank() }?.let { Text("${stringResource(stay.first)}: $it") }
                trip.minCert?.takeIf { it.isNotBlank() }?.let { Text("${stringResource(R.string.trip_min_cert)}: $it") }
            }
            val images = trip.images.orEmpty()
            if (images.isNotEmpty()) {
                item { SectionTitle(R.string.trip_detail_section_photos) }
                item {
                    LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        // TripPhotoItem returns an item-scope lambda, which is called here with
                        // each photo's index.
                        items(images.size) { index -> TripPhotoItem(images, state)(this, index) }
                    }
                }
            }
            val cabins = trip.cabinPrices.orEmpty()
            val rooms = trip.roomPrices.orEmpty()
            // The prices section appears when any of the base price, cabin prices or room prices
            // exists; a price of 450.0 without a currency prints "450.0", because trim drops the
            // trailing space.
            if (trip.price != null || cabins.isNotEmpty() || rooms.isNotEmpty()) {
                item { SectionTitle(R.string.trip_detail_section_prices) }
                trip.price?.let { p -> item { Text("$p ${trip.currency.orEmpty()}".trim()) } }
                items(cabins) { PriceLine(R.string.trip_create_cabin_line, it) }
                items(rooms) { PriceLine(R.string.trip_create_room_line, it) }
            }
            // The program is a JSON value whose size() counts its entries; it is shown as
            // pretty-printed text from a separately built Gson.
            trip.program?.takeIf { it.size() > 0 }?.let { program ->
                item { SectionTitle(R.string.trip_detail_section_program) }
                item { Card(Modifier.fillMaxWidth()) { PrettyJsonText(GsonBuilder().setPrettyPrinting().create(), program)(this) } }
            }
            trip.expenses?.takeIf { it.size() > 0 }?.let { expenses ->
                val rows = graph.gson.fromJson(expenses, Array<TripExpenseDisplayRow>::class.java).toList()
                item { SectionTitle(R.string.trip_detail_section_expenses) }
                items(rows) { e ->
                    Text("${e.expenseType}: ${e.description} ${e.cost ?: ""} ${e.currency}".trim(), style = MaterialTheme.typography.bodyMedium)
                }
            }
            item {
                // Links to the dive centre's public page when the organiser type is "dive_center"
                // in any case and a centre id exists, and to the organiser's user profile
                // otherwise; no button appears when the chosen id is blank.
                val byCenter = trip.organizerType.equals("dive_center", true) && !trip.diveCenterId.isNullOrBlank()
                val organizer = if (byCenter) trip.diveCenterId else trip.organizerId
                if (!organizer.isNullOrBlank()) {
                    TextButton(onClick = {
                        innerNav.navigate(if (byCenter) InnerRoutes.diveCenterPublic(organizer) else InnerRoutes.userProfile(organizer))
                    }) {
                        Text(stringResource(if (byCenter) R.string.trip_detail_open_organizer_center else R.string.trip_detail_open_organizer_profile))
                    }
                }
            }
            val participants = trip.participants.orEmpty()
            if (participants.isNotEmpty()) {
                item { SectionTitle(R.string.trip_participants_title) }
                // Keying by userId keeps each participant's item identity steady when the list
                // changes.
                items(participants, key = { it.userId }) { p ->
                    Card(Modifier.fillMaxWidth().clickable { innerNav.navigate(InnerRoutes.userProfile(p.userId)) }) {
                        // The name falls back to the user id when it is missing or blank.
                        ParticipantInfoContent(p.name.orEmpty().ifBlank { p.userId }, state.value.canManageTrip, p.userId, p.joinedAt)(this)
                    }
                }
            }
            // The join button appears only when the user has not joined and the trip is not full,
            // and it is disabled while a join is running.
            if (!state.value.joined && !trip.isFull()) {
                item {
                    Button(onClick = { confirmJoin.value = true }, enabled = !state.value.joining, modifier = Modifier.fillMaxWidth()) {
                        Text(stringResource(R.string.trip_join_reserve_button))
                    }
                }
            }
        }
    }
    // Composed outside the Scaffold so it overlays the screen; confirming closes the dialog before
    // calling join.
    if (confirmJoin.value) {
        AlertDialog(
            onDismissRequest = { confirmJoin.value = false },
            title = { Text(stringResource(R.string.trip_join_confirm_title)) },
            text = { Text(stringResource(R.string.trip_join_confirm_body)) },
            confirmButton = {
                TextButton(onClick = { confirmJoin.value = false; vm.join() }) { Text(stringResource(R.string.trip_join_confirm)) }
            },
            dismissButton = { TextButton(onClick = { confirmJoin.value = false }) { Text(stringResource(R.string.common_cancel)) } },
        )
    }
    // joinMessage is a string resource id; joinOk picks the success or error title.
    state.value.joinMessage?.let { msg ->
        AlertDialog(
            onDismissRequest = vm::dismissJoinMessage,
            title = { Text(stringResource(if (state.value.joinOk) R.string.trip_join_success_title else R.string.trip_join_error_title)) },
            text = { Text(stringResource(msg)) },
            confirmButton = { TextButton(onClick = vm::dismissJoinMessage) { Text(stringResource(R.string.common_ok)) } },
        )
    }
}

/**
 * The top padding adds space above each section heading on top of the column's item spacing.
 */
@Composable
private fun SectionTitle(res: Int) = Text(stringResource(res), style = MaterialTheme.typography.titleMedium, modifier = Modifier.padding(top = 8.dp))

/**
 * Prefixes the price type, then fills the line resource with the count and the diving and
 * non-diving prices as format arguments.
 */
@Composable
private fun PriceLine(line: Int, p: TripPriceDto) =
    Text("${p.type}: ${stringResource(line, p.count, p.divingPrice, p.nonDivingPrice)}", style = MaterialTheme.typography.bodyMedium)
