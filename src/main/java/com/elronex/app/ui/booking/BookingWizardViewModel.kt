/*
 * Drives a multi-step dive booking. A single BookingWizardUiState sits in a StateFlow, each user
 * action replaces it through copy, and the screen reads it back through state. Construction seeds
 * the first step and any preselected site, instructor and course, then loads the cached user,
 * centres and sites in the background, while loadCenter fetches the chosen centre's services, gear
 * and instructors. next checks the current step and either advances in enum order or, on the
 * summary, calls submit; back walks the same order down to the first step. submit builds a
 * BookingCreateDto from the state, posts it through BookingRepository and stores a confirmation
 * summary in done.
 */
package com.elronex.app.ui.booking

import androidx.annotation.StringRes
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.elronex.app.AppGraph
import com.elronex.app.R
import com.elronex.app.data.BookingRepository
import com.elronex.app.data.remote.dto.BookingCreateDto
import com.elronex.app.data.remote.dto.BookingParticipantDto
import com.elronex.app.data.remote.dto.BookingPaymentDto
import com.elronex.app.data.remote.dto.CenterServiceDto
import com.elronex.app.data.remote.dto.DiveCenterInstructorDto
import com.elronex.app.data.remote.dto.ExploreDiveSite
import java.time.Instant
import java.time.ZoneOffset
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Declaration order is the wizard order: next and back move by ordinal plus or minus one, so
 * reordering or inserting entries changes the flow, and SUMMARY must stay last because next
 * submits there instead of indexing past the end.
 */
enum class BookingStep(@StringRes val title: Int) {
    CENTER(R.string.booking_step_center),
    SITE(R.string.booking_step_site),
    SERVICE(R.string.booking_step_service),
    INSTRUCTOR(R.string.booking_step_instructor),
    DATETIME(R.string.booking_step_datetime),
    PARTICIPANTS(R.string.booking_step_participants),
    GEAR(R.string.booking_step_gear),
    PAYMENT(R.string.booking_step_payment),
    SUMMARY(R.string.booking_summary),
}

/** Payment choices the booking records, with their labels. */
val bookingPaymentMethods = listOf(
    "google" to R.string.booking_pay_google,
    "online" to R.string.booking_pay_online,
    "onsite" to R.string.booking_pay_onsite,
)

/** Start times offered for every date. */
val bookingTimeSlots = listOf("08:00", "10:30", "13:00", "15:30")

/**
 * Selections are held as ids and resolved against the loaded lists by the getters below, so an id
 * that is not in the current list reads as nothing chosen.
 */
data class BookingWizardUiState(
    val step: BookingStep = BookingStep.CENTER,
    val firstStep: BookingStep = BookingStep.CENTER,
    val loadingServices: Boolean = false,
    val submitting: Boolean = false,
    val error: String? = null,
    val centers: List<ExploreDiveSite> = emptyList(),
    val sites: List<ExploreDiveSite> = emptyList(),
    /** The centre's bookable services; those of type "gear" are rental gear instead. */
    val services: List<CenterServiceDto> = emptyList(),
    val gear: List<CenterServiceDto> = emptyList(),
    val instructors: List<DiveCenterInstructorDto> = emptyList(),
    val centerId: String? = null,
    val centerName: String = "",
    val siteId: String? = null,
    val serviceId: String? = null,
    val instructorId: String? = null,
    val courseId: String? = null,
    val date: String? = null,
    val time: String? = null,
    val participants: List<BookingParticipantDto> = listOf(BookingParticipantDto()),
    val gearIds: Set<String> = emptySet(),
    val payment: String = "onsite",
    val notes: String = "",
    val done: BookingConfirmationSummary? = null,
) {
    // Null both when no service is picked and when serviceId is not among the loaded services; the
    // SERVICE check in next tests exactly this.
    val service: CenterServiceDto? get() = services.find { it.id == serviceId }
    // Only gear present in the current centre's list counts; ids in gearIds that are not in gear
    // are ignored here and in total.
    val chosenGear: List<CenterServiceDto> get() = gear.filter { it.id in gearIds }
    // total multiplies by this count, but by at least 1: a service at 50 with gear at 10 and one
    // unpriced item (counted as 0) for 3 named participants gives (50 + 10 + 0) × 3 = 180, and
    // with no named participants the sum counts once.
    val namedParticipants: List<BookingParticipantDto> get() = participants.filter { it.name.isNotBlank() }

    /** Service and gear prices per participant; null while the service has no price (on request). */
    val total: Double?
        get() = service?.price?.let { p -> (p.amount + chosenGear.sumOf { it.price?.amount ?: 0.0 }) * namedParticipants.size.coerceAtLeast(1) }
}

/** The booking wizard: centre, site, service, instructor, date and slot, participants, gear, payment, summary, create. */
class BookingWizardViewModel(
    private val graph: AppGraph,
    centerId: String?,
    siteId: String?,
    preferredInstructorId: String?,
    courseId: String?,
) : ViewModel() {
    /**
     * Given a centre up front, the wizard opens on SITE, and CENTER can't be reached because back
     * stops at firstStep.
     */
    private val first = if (centerId != null) BookingStep.SITE else BookingStep.CENTER
    /**
     * centerId is not set here; loadCenter, called at the end of init, puts it into the state.
     */
    private val _state = MutableStateFlow(
        BookingWizardUiState(step = first, firstStep = first, siteId = siteId, instructorId = preferredInstructorId, courseId = courseId),
    )
    val state: StateFlow<BookingWizardUiState> = _state.asStateFlow()

    init {
        // The three loads run one after another in this coroutine; a failing centre or site fetch
        // leaves its list empty and shows no error.
        viewModelScope.launch {
            // A cached user replaces the default blank participant with their name and email;
            // without one the blank row stays.
            graph.authRepository.cachedUser()?.let { u ->
                _state.update { it.copy(participants = listOf(BookingParticipantDto(u.displayName(), u.email))) }
            }
            // The name is looked up with centerId as it stands when the list arrives; if no centre
            // is set yet, or it is not in the list, centerName stays as it is.
            runCatching { graph.exploreRepository.getDiveCenters(200) }.onSuccess { list ->
                _state.update { s -> s.copy(centers = list, centerName = list.find { it.id == s.centerId }?.name ?: s.centerName) }
            }
            runCatching { graph.exploreRepository.getDiveSites(graph.tokenStore.getAppLanguageTag(), 1, 50) }
                .onSuccess { list -> _state.update { it.copy(sites = list) } }
        }
        // loadCenter sets centerId synchronously, before its own coroutine starts.
        centerId?.let { loadCenter(it) }
    }

    fun selectCenter(id: String) {
        // Picking the current centre again does nothing, so the chosen service, gear and
        // instructor survive.
        if (id == _state.value.centerId) return
        // A different centre clears service, gear and instructor because their ids belong to the
        // old centre; the name comes from the loaded centres or stays empty, and an empty name
        // makes loadCenter fetch it.
        _state.update { s ->
            s.copy(centerName = s.centers.find { it.id == id }?.name.orEmpty(), serviceId = null, gearIds = emptySet(), instructorId = null, error = null)
        }
        loadCenter(id)
    }

    /** The centre's services, gear and instructors. */
    private fun loadCenter(id: String) {
        // Set before any network call so the CENTER check in next passes at once and lists from a
        // previous centre are not shown while loading.
        _state.update { it.copy(centerId = id, loadingServices = true, services = emptyList(), gear = emptyList(), instructors = emptyList()) }
        viewModelScope.launch {
            // Only a failure here reaches error; a failing instructors call on the next line just
            // gives an empty list.
            val all = runCatching { graph.bookingApi().centerServices(id) }
            val instructors = runCatching { graph.tripsApi().listInstructors(id) }.getOrDefault(emptyList())
            // Checked after both fetches, so the centre is fetched by id only when neither the
            // centres list nor selectCenter supplied a name.
            if (_state.value.centerName.isBlank()) {
                runCatching { graph.tripsApi().getDiveCenter(id) }.onSuccess { c -> _state.update { it.copy(centerName = c.name) } }
            }
            // Inactive entries are dropped, then the rest are split on type compared
            // case-insensitively: a type of "Gear" or "GEAR" goes to gear, anything else to
            // services.
            val list = all.getOrDefault(emptyList()).filter { it.isActive }
            // A preselected instructor is kept only if some instructor of this centre has that
            // userId; otherwise instructorId is cleared.
            _state.update { s ->
                s.copy(
                    loadingServices = false,
                    error = all.exceptionOrNull()?.message,
                    services = list.filterNot { it.type.equals("gear", ignoreCase = true) },
                    gear = list.filter { it.type.equals("gear", ignoreCase = true) },
                    instructors = instructors,
                    instructorId = s.instructorId?.takeIf { p -> instructors.any { it.userId == p } },
                )
            }
        }
    }

    fun selectSite(id: String?) = _state.update { it.copy(siteId = id) }
    fun selectService(id: String) = _state.update { it.copy(serviceId = id, error = null) }
    fun selectInstructor(id: String?) = _state.update { it.copy(instructorId = id) }
    fun selectTime(t: String) = _state.update { it.copy(time = t, error = null) }
    /**
     * method should be a key from bookingPaymentMethods; submit looks up the label with first,
     * which throws NoSuchElementException for any other key.
     */
    fun setPayment(method: String) = _state.update { it.copy(payment = method) }
    fun setNotes(text: String) = _state.update { it.copy(notes = text) }
    /**
     * Flips membership: a chosen id is removed, any other is added.
     */
    fun toggleGear(id: String) = _state.update { it.copy(gearIds = if (id in it.gearIds) it.gearIds - id else it.gearIds + id) }
    fun addParticipant() = _state.update { it.copy(participants = it.participants + BookingParticipantDto()) }
    /**
     * An index outside the list changes nothing, since mapIndexed never matches it; error is
     * cleared so the participants hint goes away as the user types.
     */
    fun setParticipant(index: Int, p: BookingParticipantDto) =
        _state.update { s -> s.copy(participants = s.participants.mapIndexed { i, old -> if (i == index) p else old }, error = null) }

    /** The date picker gives UTC midnight of the chosen day. */
    fun setDateMillis(millis: Long) =
        _state.update { it.copy(date = Instant.ofEpochMilli(millis).atZone(ZoneOffset.UTC).toLocalDate().toString(), error = null) }

    /**
     * Resolves a string through the application context, so the view model holds no Activity.
     */
    private fun text(@StringRes id: Int) = graph.application.getString(id)

    /** Checks the current step and moves on; a step that is not filled in shows why instead. */
    fun next() {
        val s = _state.value
        // Only these four steps can block; SITE, INSTRUCTOR, GEAR, PAYMENT and SUMMARY always
        // pass, so site, instructor and gear are optional.
        val problem = when (s.step) {
            BookingStep.CENTER -> R.string.booking_error_select_center.takeIf { s.centerId == null }
            BookingStep.SERVICE -> R.string.booking_error_select_service.takeIf { s.service == null }
            BookingStep.DATETIME -> R.string.booking_error_select_date.takeIf { s.date == null || s.time == null }
            // At least one participant with a non-blank name is needed; blank rows are ignored,
            // not rejected.
            BookingStep.PARTICIPANTS -> R.string.booking_participants_hint.takeIf { s.namedParticipants.isEmpty() }
            else -> null
        }
        if (problem != null) {
            _state.update { it.copy(error = text(problem)) }
            return
        }
        // SUMMARY submits instead of advancing; every other step has a successor in enum order, so
        // ordinal + 1 stays in range.
        if (s.step == BookingStep.SUMMARY) submit() else _state.update { it.copy(step = BookingStep.entries[s.step.ordinal + 1], error = null) }
    }

    /** One step back; false on the first step, where leaving is the caller's. */
    fun back(): Boolean {
        val s = _state.value
        // When the wizard starts at SITE this returns false there, so the ordinal - 1 below never
        // reaches CENTER or goes below zero.
        if (s.step == s.firstStep) return false
        _state.update { it.copy(step = BookingStep.entries[s.step.ordinal - 1], error = null) }
        return true
    }

    private fun submit() {
        val s = _state.value
        // Blocks a second tap while a request is in flight; s is also the snapshot the body is
        // built from.
        if (s.submitting) return
        _state.update { it.copy(submitting = true, error = null) }
        viewModelScope.launch {
            // Without an access token nothing is sent and the not-signed-in message is shown.
            if (graph.tokenStore.getAccessToken().isNullOrBlank()) {
                _state.update { it.copy(submitting = false, error = text(R.string.booking_error_not_signed_in)) }
                return@launch
            }
            // The ids, date and time fall back to empty strings, though reaching SUMMARY means the
            // CENTER, SERVICE and DATETIME checks passed; only named participants are sent, the
            // amount is total or 0.0 when the service has no price, and blank notes become null
            // after trimming.
            val body = BookingCreateDto(
                diveCenterId = s.centerId.orEmpty(),
                serviceId = s.serviceId.orEmpty(),
                siteId = s.siteId,
                instructorId = s.instructorId,
                courseId = s.courseId,
                date = s.date.orEmpty(),
                startTime = s.time.orEmpty(),
                participants = s.namedParticipants,
                gearIds = s.gearIds.toList(),
                payment = BookingPaymentDto(s.payment, s.total ?: 0.0, s.service?.price?.currency),
                notes = s.notes.trim().ifEmpty { null },
            )
            // In the summary, date, time, participant count and notes come from the server's
            // reply; the centre, service, payment and gear names come from the local snapshot.
            BookingRepository(graph).create(body)
                .onSuccess { b ->
                    val summary = BookingConfirmationSummary(
                        bookingId = b.id,
                        centerName = s.centerName,
                        serviceName = s.service?.name.orEmpty(),
                        date = b.date,
                        time = b.startTime,
                        paymentMethod = text(bookingPaymentMethods.first { it.first == s.payment }.second),
                        participantCount = b.participants.size,
                        gearSummary = s.chosenGear.joinToString { it.name }.ifEmpty { null },
                        notes = b.notes,
                    )
                    _state.update { it.copy(submitting = false, done = summary) }
                }
                .onFailure { e -> _state.update { it.copy(submitting = false, error = e.message ?: text(R.string.common_error)) } }
        }
    }

    companion object {
        /**
         * Passes the constructor arguments through; the unchecked cast assumes the caller asks for
         * a BookingWizardViewModel.
         */
        fun factory(graph: AppGraph, centerId: String?, siteId: String?, preferredInstructorId: String?, courseId: String?) =
            object : ViewModelProvider.Factory {
                @Suppress("UNCHECKED_CAST")
                override fun <T : ViewModel> create(modelClass: Class<T>): T =
                    BookingWizardViewModel(graph, centerId, siteId, preferredInstructorId, courseId) as T
            }
    }
}
