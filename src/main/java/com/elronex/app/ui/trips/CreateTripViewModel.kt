/*
 * Holds the state of a trip form that either creates a trip or loads an existing one for editing,
 * and turns that state into a request body on submit. On construction one coroutine builds the
 * sorted English country list, and a second one, started only when a trip id is given, fetches the
 * trip and copies it into the form through fromTrip. Each field setter goes through set, which
 * also clears the shown error, while validation failures write their error directly so it stays
 * visible. A single draft slot feeds the price dialog, and saveDraft files it into rooms or cabins
 * by the current trip type. submit validates with check, then sends the body to update or create.
 */
package com.elronex.app.ui.trips

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.elronex.app.AppGraph
import com.elronex.app.R
import com.elronex.app.data.remote.dto.TripListItemDto
import com.elronex.app.data.remote.dto.TripPriceDto
import com.elronex.app.data.repository.TripsRepository
import java.time.LocalDate
import java.util.Locale
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * A cabin price line for a safari trip; id is generated locally by newId, used only to find the
 * row when editing or removing, and is dropped when submit maps rows to TripPriceDto.
 */
data class TripCabinPriceRow(val id: String, val cabinType: String, val cabinCount: Int, val divingPrice: Double, val nonDivingPrice: Double)

/**
 * The daily-trip counterpart of the cabin row, with the same local-only id.
 */
data class TripRoomPriceRow(val id: String, val roomType: String, val roomCount: Int, val divingPrice: Double, val nonDivingPrice: Double)

/**
 * Numbers and dates are kept as typed strings and parsed only in saveDraft, addExpense, check and
 * submit; error holds a string resource id, and saved turns true only after a submit that ended
 * without an error.
 */
data class CreateTripUiState(
    val loading: Boolean = false,
    val tripTypeDaily: Boolean = true,
    val hotelLabel: String = "",
    val yachtLabel: String = "",
    val loadingCountries: Boolean = true,
    val countries: List<String> = emptyList(),
    val country: String = "",
    val region: String = "",
    val startDate: String = "",
    val endDate: String = "",
    val description: String = "",
    val totalSpots: String = "",
    val minCert: String = "",
    val price: String = "",
    val currency: String = "EUR",
    val cabins: List<TripCabinPriceRow> = emptyList(),
    val rooms: List<TripRoomPriceRow> = emptyList(),
    /** The cabin (safari) or room (daily) price being edited in the dialog. */
    val draft: TripCabinDraft? = null,
    val expenses: List<TripExpenseEditRow> = emptyList(),
    val saving: Boolean = false,
    val error: Int? = null,
    val saved: Boolean = false,
)

/** Create (tripId null) or edit a trip of the signed-in admin's centre. */
class CreateTripViewModel(private val graph: AppGraph, private val tripId: String?) : ViewModel() {
    private val repo = TripsRepository(graph)
    /**
     * loading starts true only when editing, because creating has nothing to fetch; the edit
     * coroutine is what clears it.
     */
    private val _state = MutableStateFlow(CreateTripUiState(loading = tripId != null))
    val state: StateFlow<CreateTripUiState> = _state

    /**
     * The two launches are independent and may finish in either order; each updates from the
     * current state and copies only its own fields, so neither wipes the other's result.
     */
    init {
        viewModelScope.launch {
            // Maps each ISO region code to its English display name, so a code such as "FR"
            // becomes "France", on a background dispatcher so the list is not built on the main
            // thread.
            val names = withContext(Dispatchers.Default) {
                Locale.getISOCountries().map { Locale("", it).getDisplayCountry(Locale.ENGLISH) }.sorted()
            }
            _state.update { it.copy(loadingCountries = false, countries = names) }
        }
        if (tripId != null) {
            viewModelScope.launch {
                // Any failure of the fetch becomes null, which leaves the form empty, stops
                // loading and shows the generic error.
                val t = runCatching { repo.getTrip(tripId) }.getOrNull()
                _state.update { if (t == null) it.copy(loading = false, error = R.string.common_error) else fromTrip(it, t) }
            }
        }
    }

    /**
     * Nulls become empty strings so the fields show blank, and numbers become their text (12 spots
     * gives "12", a price of 450.0 gives "450.0"). A missing currency keeps the state's current
     * one, each price row gets a fresh id, and expenses arrive as JSON parsed with gson into
     * display rows, where a missing cost becomes 0.0.
     */
    private fun fromTrip(s: CreateTripUiState, t: TripListItemDto) = s.copy(
        loading = false,
        tripTypeDaily = t.tripType.equals("daily", true),
        hotelLabel = t.hotelLabel.orEmpty(),
        yachtLabel = t.yachtLabel.orEmpty(),
        country = t.country.orEmpty(),
        region = t.region.orEmpty(),
        startDate = t.startDate.orEmpty(),
        endDate = t.endDate.orEmpty(),
        description = t.description.orEmpty(),
        totalSpots = t.totalSpots?.toString().orEmpty(),
        minCert = t.minCert.orEmpty(),
        price = t.price?.toString().orEmpty(),
        currency = t.currency ?: s.currency,
        cabins = t.cabinPrices.orEmpty().map { TripCabinPriceRow(newId(), it.type, it.count, it.divingPrice, it.nonDivingPrice) },
        rooms = t.roomPrices.orEmpty().map { TripRoomPriceRow(newId(), it.type, it.count, it.divingPrice, it.nonDivingPrice) },
        expenses = t.expenses?.let { graph.gson.fromJson(it, Array<TripExpenseDisplayRow>::class.java) }.orEmpty()
            .map { TripExpenseEditRow(newId(), it.expenseType, it.description, it.cost ?: 0.0, it.currency) },
    )

    private fun newId() = UUID.randomUUID().toString()

    /**
     * Applies the change and then clears error, so any edit hides the message left by the last
     * failed action.
     */
    private fun set(change: (CreateTripUiState) -> CreateTripUiState) = _state.update { change(it).copy(error = null) }

    fun setTripTypeDaily(daily: Boolean) = set { it.copy(tripTypeDaily = daily) }
    fun setHotelLabel(v: String) = set { it.copy(hotelLabel = v) }
    fun setYachtLabel(v: String) = set { it.copy(yachtLabel = v) }
    fun setCountry(v: String) = set { it.copy(country = v) }
    fun setRegion(v: String) = set { it.copy(region = v) }
    fun setStartDate(v: String) = set { it.copy(startDate = v) }
    fun setEndDate(v: String) = set { it.copy(endDate = v) }
    fun setDescription(v: String) = set { it.copy(description = v) }
    fun setTotalSpots(v: String) = set { it.copy(totalSpots = v) }
    fun setMinCert(v: String) = set { it.copy(minCert = v) }
    fun setPrice(v: String) = set { it.copy(price = v) }

    /**
     * A null editing id makes saveDraft add a new row instead of replacing one.
     */
    fun openNewDraft() = set { it.copy(draft = TripCabinDraft(null, "", "", "", "")) }
    /**
     * Copies the row into the dialog's text fields (count 3 gives "3", price 120.0 gives "120.0")
     * and keeps its id, so saving replaces this row.
     */
    fun openEditCabinDraft(r: TripCabinPriceRow) =
        set { it.copy(draft = TripCabinDraft(r.id, r.cabinType, r.cabinCount.toString(), r.divingPrice.toString(), r.nonDivingPrice.toString())) }
    /**
     * Room rows reuse the cabin draft; its cabinType field carries the room type.
     */
    fun openEditRoomDraft(r: TripRoomPriceRow) =
        set { it.copy(draft = TripCabinDraft(r.id, r.roomType, r.roomCount.toString(), r.divingPrice.toString(), r.nonDivingPrice.toString())) }
    fun updateDraft(d: TripCabinDraft) = set { it.copy(draft = d) }
    fun dismissDraft() = set { it.copy(draft = null) }
    fun removeCabinPrice(id: String) = set { s -> s.copy(cabins = s.cabins.filter { it.id != id }) }
    fun removeRoomPrice(id: String) = set { s -> s.copy(rooms = s.rooms.filter { it.id != id }) }

    /** Saves the dialog's line as a cabin price (safari) or a room price (daily). */
    fun saveDraft() {
        val s = _state.value
        val d = s.draft ?: return
        val count = d.cabinCount.trim().toIntOrNull()
        val diving = d.divingPrice.trim().toDoubleOrNull()
        val nonDiving = d.nonDivingPrice.trim().toDoubleOrNull()
        // The line needs a non-blank type, a whole count above zero and two prices that parse as
        // numbers; a count of "0" or "2.5" fails. The error is written without set, so it is not
        // cleared, and its text depends on the trip type.
        if (d.cabinType.isBlank() || count == null || count <= 0 || diving == null || nonDiving == null) {
            _state.update { it.copy(error = if (s.tripTypeDaily) R.string.trip_create_err_room_form else R.string.trip_create_err_cabin_form) }
            return
        }
        // Keeps the edited row's id, or makes one for a new line.
        val id = d.editingId ?: newId()
        // The target list is chosen by the trip type at the moment of saving, not by the list the
        // edited row came from.
        set {
            if (it.tripTypeDaily) {
                val row = TripRoomPriceRow(id, d.cabinType.trim(), count, diving, nonDiving)
                // Filtering by id and then appending replaces an edited row but moves it to the
                // end; for a new id the filter removes nothing.
                it.copy(draft = null, rooms = it.rooms.filter { r -> r.id != id } + row)
            } else {
                val row = TripCabinPriceRow(id, d.cabinType.trim(), count, diving, nonDiving)
                it.copy(draft = null, cabins = it.cabins.filter { r -> r.id != id } + row)
            }
        }
    }

    /**
     * An expense needs a non-blank description and a cost that parses as a number; the type is not
     * checked, and the row takes the form's current currency.
     */
    fun addExpense(type: String, description: String, cost: String) {
        val c = cost.trim().toDoubleOrNull()
        if (description.isBlank() || c == null) {
            _state.update { it.copy(error = R.string.trip_create_err_expense_form) }
            return
        }
        set { it.copy(expenses = it.expenses + TripExpenseEditRow(newId(), type, description.trim(), c, it.currency)) }
    }

    fun removeExpense(id: String) = set { s -> s.copy(expenses = s.expenses.filter { it.id != id }) }

    /** The first rule the form breaks, or null. */
    private fun check(s: CreateTripUiState): Int? {
        // Parses with the ISO local date format (four-digit year, two-digit month and day), so an
        // input such as "3/1" gives null and the dates-format error.
        val start = runCatching { LocalDate.parse(s.startDate.trim()) }.getOrNull()
        val end = runCatching { LocalDate.parse(s.endDate.trim()) }.getOrNull()
        // Conditions are tried in order and the first that holds is the one error shown. A start
        // and end on the same day pass, and blank or non-numeric spots count as 0.
        return when {
            s.country.isBlank() -> R.string.trip_create_err_country
            start == null || end == null -> R.string.trip_create_err_dates_format
            end.isBefore(start) -> R.string.trip_create_err_dates_order
            s.tripTypeDaily && s.hotelLabel.isBlank() -> R.string.trip_create_err_hotel
            !s.tripTypeDaily && s.yachtLabel.isBlank() -> R.string.trip_create_err_yacht
            s.description.isBlank() -> R.string.trip_create_err_description
            (s.totalSpots.trim().toIntOrNull() ?: 0) <= 0 -> R.string.trip_create_err_spots
            else -> null
        }
    }

    fun submit() {
        val s = _state.value
        // Validates the snapshot and stops there on failure, writing the error directly so it
        // stays on screen.
        check(s)?.let { err -> _state.update { it.copy(error = err) }; return }
        _state.update { it.copy(saving = true) }
        viewModelScope.launch {
            // The body is built from the snapshot taken before the launch, so edits made while
            // saving are not sent. The hotel label is null for safari trips and the yacht label
            // for daily ones, both price lists are sent whatever the type, and totalSpots' toInt
            // cannot fail because check already required a positive number. A blank or unparsable
            // price is sent as null.
            val body = linkedMapOf<String, Any?>(
                "tripType" to if (s.tripTypeDaily) "daily" else "safari",
                "hotelLabel" to s.hotelLabel.trim().takeIf { s.tripTypeDaily },
                "yachtLabel" to s.yachtLabel.trim().takeIf { !s.tripTypeDaily },
                "country" to s.country.trim(),
                "region" to s.region.trim(),
                "startDate" to s.startDate.trim(),
                "endDate" to s.endDate.trim(),
                "description" to s.description.trim(),
                "totalSpots" to s.totalSpots.trim().toInt(),
                "minCert" to s.minCert.trim().ifBlank { null },
                "price" to s.price.trim().toDoubleOrNull(),
                "currency" to s.currency,
                "cabinPrices" to s.cabins.map { TripPriceDto(it.cabinType, it.cabinCount, it.divingPrice, it.nonDivingPrice) },
                "roomPrices" to s.rooms.map { TripPriceDto(it.roomType, it.roomCount, it.divingPrice, it.nonDivingPrice) },
                "expenses" to s.expenses.map { TripExpenseDisplayRow(it.description, it.expenseType, it.cost, it.currency) },
            )
            // The try yields a string resource id on failure, or null on success.
            val error = try {
                if (tripId != null) {
                    repo.updateTrip(tripId, body)
                } else {
                    // Creating needs the signed-in admin's active centre; a blank id is raised as
                    // NoCenter so it gets its own message, and the centre id is added to a new
                    // copy of the body.
                    val center = repo.getActiveCenterId()
                    if (center.isBlank()) throw NoCenter()
                    repo.createTrip(body + ("diveCenterId" to center))
                }
                null
            } catch (e: NoCenter) {
                R.string.trip_create_err_no_center
            } catch (e: Exception) {
                R.string.common_error
            }
            // saved is set only when there was no error, and saving is cleared either way.
            _state.update { it.copy(saving = false, error = error, saved = error == null) }
        }
    }

    private class NoCenter : Exception()

    companion object {
        /**
         * The factory ignores modelClass and always builds this view model with the given graph
         * and trip id.
         */
        fun factory(graph: AppGraph, tripId: String?): ViewModelProvider.Factory =
            object : ViewModelProvider.Factory {
                @Suppress("UNCHECKED_CAST")
                override fun <T : ViewModel> create(modelClass: Class<T>): T = CreateTripViewModel(graph, tripId) as T
            }
    }
}
