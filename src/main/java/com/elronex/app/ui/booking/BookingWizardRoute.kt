/*
 * Draws the booking wizard from the state of BookingWizardViewModel. Each step shows its own
 * choices, whose callbacks call the view model's setters. The bottom bar's Back and Next, or
 * Confirm on the summary, move between steps and submit. Once the state carries a done summary,
 * the form and bottom bar give way to a confirmation with links to the user's bookings. The
 * smaller composables draw radio rows, label-value lines, the date-and-time step and prices with a
 * fallback text.
 */
package com.elronex.app.ui.booking

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.elronex.app.R
import com.elronex.app.AppGraph
import com.elronex.app.data.remote.dto.BookingParticipantDto
import com.elronex.app.ui.theme.elroNexTopAppBarColors
import java.util.Locale

/** The booking wizard, one step at a time; after the booking is created, its confirmation. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun BookingWizardRoute(
    graph: AppGraph,
    navController: NavController,
    centerId: String?,
    siteId: String?,
    preferredInstructorId: String?,
    courseId: String?,
) {
    // The key joins all four arguments, with nulls appearing as "null", so each combination gets
    // its own view model. The same combination reuses the existing instance.
    val vm: BookingWizardViewModel = viewModel(
        key = "booking_${centerId}_${siteId}_${preferredInstructorId}_$courseId",
        factory = BookingWizardViewModel.factory(graph, centerId, siteId, preferredInstructorId, courseId),
    )
    // Every state change recomposes the screen.
    val s by vm.state.collectAsState()
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.booking_title)) },
                navigationIcon = {
                    BookingWizardBackButton(navController) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = stringResource(R.string.common_back))
                    }
                },
                colors = elroNexTopAppBarColors(),
            )
        },
        bottomBar = {
            if (s.done == null) {
                // The bar is shown only until a booking is done. Back is hidden on firstStep,
                // which comes from the state rather than a fixed step.
                Row(Modifier.fillMaxWidth().padding(16.dp), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                    if (s.step != s.firstStep) {
                        OutlinedButton(onClick = { vm.back() }, modifier = Modifier.weight(1f)) { Text(stringResource(R.string.booking_back)) }
                    }
                    // Disabled while submitting to block double submits. vm.next handles both
                    // advancing and confirming on the summary.
                    Button(onClick = { vm.next() }, enabled = !s.submitting, modifier = Modifier.weight(1f)) {
                        Text(stringResource(if (s.step == BookingStep.SUMMARY) R.string.booking_confirm else R.string.booking_next))
                    }
                }
            }
        },
    ) { padding ->
        Column(Modifier.fillMaxSize().padding(padding).verticalScroll(rememberScrollState()).padding(16.dp)) {
            // Copied to a local so the smart cast to non-null works. return@Column then skips
            // every step view once the confirmation is drawn.
            val done = s.done
            if (done != null) {
                BookingConfirmation(done, navController)
                return@Column
            }
            Text(stringResource(s.step.title), style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.SemiBold)
            // Shown only when the wizard was opened for a course.
            if (s.courseId != null) Text(stringResource(R.string.booking_course_context_hint), style = MaterialTheme.typography.bodySmall)
            // The current error appears above whichever step is open.
            s.error?.let { Text(it, color = MaterialTheme.colorScheme.error, modifier = Modifier.padding(vertical = 8.dp)) }
            when (s.step) {
                BookingStep.CENTER -> {
                    Text(stringResource(R.string.booking_step_center_hint), style = MaterialTheme.typography.bodySmall)
                    s.centers.forEach { c -> ChoiceRow(c.name, c.id == s.centerId) { vm.selectCenter(c.id) } }
                }
                BookingStep.SITE -> {
                    // The skip row counts as selected whenever no site is chosen, and picking it
                    // sets siteId back to null.
                    ChoiceRow(stringResource(R.string.booking_site_skip), s.siteId == null) { vm.selectSite(null) }
                    s.sites.forEach { site -> ChoiceRow(site.name, site.id == s.siteId) { vm.selectSite(site.id) } }
                }
                // Loading takes priority over the empty message, so "no services" appears only
                // after loading has finished.
                BookingStep.SERVICE -> when {
                    s.loadingServices -> Text(stringResource(R.string.booking_services_loading))
                    s.services.isEmpty() -> Text(stringResource(R.string.booking_no_services_for_center))
                    else -> s.services.forEach { svc ->
                        ChoiceRow("${svc.name} · ${priceText(svc.price?.amount, svc.price?.currency)}", svc.id == s.serviceId) { vm.selectService(svc.id) }
                    }
                }
                BookingStep.INSTRUCTOR -> {
                    Text(stringResource(R.string.booking_instructor_hint), style = MaterialTheme.typography.bodySmall)
                    // "Any instructor" is stored as a null instructorId; instructors are matched
                    // and selected by userId.
                    ChoiceRow(stringResource(R.string.booking_instructor_any), s.instructorId == null) { vm.selectInstructor(null) }
                    s.instructors.forEach { i -> ChoiceRow(i.name.orEmpty(), i.userId == s.instructorId) { vm.selectInstructor(i.userId) } }
                }
                BookingStep.DATETIME -> DateTimeStep(vm, s.date, s.time)
                BookingStep.PARTICIPANTS -> {
                    // Each edit replaces the participant at its index with a changed copy.
                    s.participants.forEachIndexed { i, p ->
                        OutlinedTextField(p.name, { vm.setParticipant(i, p.copy(name = it)) }, label = { Text(stringResource(R.string.booking_participant_name)) },
                            modifier = Modifier.fillMaxWidth().padding(top = 8.dp))
                        // A blank e-mail is stored as null, not as an empty string.
                        OutlinedTextField(p.email.orEmpty(), { vm.setParticipant(i, p.copy(email = it.ifBlank { null })) },
                            label = { Text(stringResource(R.string.booking_participant_email_optional)) }, modifier = Modifier.fillMaxWidth())
                    }
                    TextButton(onClick = { vm.addParticipant() }) { Text(stringResource(R.string.booking_participant_add)) }
                }
                BookingStep.GEAR -> {
                    // With no gear, only the message shows and the loop below draws nothing.
                    if (s.gear.isEmpty()) Text(stringResource(R.string.booking_gear_none_available))
                    s.gear.forEach { g ->
                        Row(Modifier.fillMaxWidth().clickable { vm.toggleGear(g.id) }, verticalAlignment = Alignment.CenterVertically) {
                            // The checkbox and its row both toggle the same id, and membership in
                            // gearIds decides the tick.
                            Checkbox(g.id in s.gearIds, { vm.toggleGear(g.id) })
                            Text("${g.name} · ${priceText(g.price?.amount, g.price?.currency)}")
                        }
                    }
                }
                // Each entry pairs the stored payment key with its label resource; the row whose
                // key equals s.payment is selected.
                BookingStep.PAYMENT -> bookingPaymentMethods.forEach { (key, label) ->
                    ChoiceRow(stringResource(label), key == s.payment) { vm.setPayment(key) }
                }
                BookingStep.SUMMARY -> {
                    SummaryLine(stringResource(R.string.booking_confirmed_center), s.centerName)
                    SummaryLine(stringResource(R.string.booking_summary_line_service), s.service?.name.orEmpty())
                    SummaryLine(stringResource(R.string.booking_confirmed_when), "${s.date} ${s.time}")
                    // Only namedParticipants are listed, joined with ", ".
                    SummaryLine(stringResource(R.string.booking_confirmed_participants), s.namedParticipants.joinToString { it.name })
                    // The gear line is left out entirely when no gear is chosen.
                    s.chosenGear.takeIf { it.isNotEmpty() }?.let { g -> SummaryLine(stringResource(R.string.booking_summary_line_gear), g.joinToString { it.name }) }
                    // The payment label is found by looking up the chosen key in
                    // bookingPaymentMethods.
                    SummaryLine(stringResource(R.string.booking_confirmed_payment), stringResource(bookingPaymentMethods.first { it.first == s.payment }.second))
                    // The total uses the service's currency; priceText falls back to EUR when that
                    // is null.
                    SummaryLine(stringResource(R.string.booking_summary_line_total), priceText(s.total, s.service?.price?.currency))
                    OutlinedTextField(s.notes, vm::setNotes, label = { Text(stringResource(R.string.booking_notes_label)) },
                        placeholder = { Text(stringResource(R.string.booking_notes_placeholder)) }, modifier = Modifier.fillMaxWidth().padding(top = 8.dp))
                    // The spinner sits below the notes while the booking is being submitted.
                    if (s.submitting) CircularProgressIndicator(Modifier.padding(16.dp))
                }
            }
        }
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun DateTimeStep(vm: BookingWizardViewModel, date: String?, time: String?) {
    val showDatePicker = remember { mutableStateOf(false) }
    // Shows the chosen date after the label, or the pick prompt when no date is set.
    OutlinedButton(onClick = { showDatePicker.value = true }) {
        Text(date?.let { "${stringResource(R.string.booking_selected_date)}: $it" } ?: stringResource(R.string.booking_pick_date))
    }
    Text(stringResource(R.string.booking_time_slots), fontWeight = FontWeight.SemiBold, modifier = Modifier.padding(top = 12.dp))
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        // One chip per entry in bookingTimeSlots; the chip equal to the selected time is shown as
        // selected.
        bookingTimeSlots.forEach { t -> FilterChip(t == time, { vm.selectTime(t) }, label = { Text(t) }) }
    }
    if (showDatePicker.value) {
        // The picker state is created only while the dialog is shown, so each opening starts at
        // the current day.
        val dateState = rememberDatePickerState(initialSelectedDateMillis = System.currentTimeMillis())
        // Confirming is handled by BookingWizardDateConfirmButton, which gets the picker state,
        // the view model and the show flag.
        DatePickerDialog(
            onDismissRequest = { showDatePicker.value = false },
            confirmButton = { BookingWizardDateConfirmButton(dateState, vm, showDatePicker) { Text(stringResource(R.string.booking_confirm)) } },
        ) { DatePicker(dateState) }
    }
}

@Composable
private fun BookingConfirmation(done: BookingConfirmationSummary, navController: NavController) {
    Text(stringResource(R.string.booking_confirmed_title), style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.SemiBold)
    Text(stringResource(R.string.booking_confirmed_body), modifier = Modifier.padding(vertical = 8.dp))
    SummaryLine(stringResource(R.string.booking_confirmed_booking_id), done.bookingId)
    SummaryLine(stringResource(R.string.booking_confirmed_center), done.centerName)
    SummaryLine(stringResource(R.string.booking_confirmed_service), done.serviceName)
    SummaryLine(stringResource(R.string.booking_confirmed_when), "${done.date} ${done.time}")
    SummaryLine(stringResource(R.string.booking_confirmed_participants), done.participantCount.toString())
    done.gearSummary?.let { SummaryLine(stringResource(R.string.booking_confirmed_gear), it) }
    SummaryLine(stringResource(R.string.booking_confirmed_payment), done.paymentMethod)
    done.notes?.let { SummaryLine(stringResource(R.string.booking_confirmed_notes), it) }
    // The popUpTo target is the wizard's route pattern. Popping it inclusively removes the wizard,
    // so Back from my bookings does not return to a finished wizard.
    Button(onClick = {
        navController.navigate("my_bookings") { popUpTo("booking_wizard/{centerId}/{siteId}/{instructorId}/{courseId}") { inclusive = true } }
    }, modifier = Modifier.padding(top = 16.dp)) { Text(stringResource(R.string.screen_my_bookings)) }
    // Done just leaves the wizard by popping it.
    TextButton(onClick = { navController.popBackStack() }) { Text(stringResource(R.string.common_done)) }
}

@Composable
private fun ChoiceRow(text: String, selected: Boolean, onClick: () -> Unit) {
    // The whole row is clickable and shares its handler with the radio button.
    Row(Modifier.fillMaxWidth().clickable(onClick = onClick), verticalAlignment = Alignment.CenterVertically) {
        RadioButton(selected, onClick)
        Text(text)
    }
}

@Composable
private fun SummaryLine(label: String, value: String) {
    // Renders as "label: value" on one line.
    Text("$label: $value", modifier = Modifier.padding(vertical = 2.dp))
}

/**
 * Formats with Locale.US, so a dot is the decimal separator with two places: 45.5 with a null
 * currency gives "45.50 EUR". A null amount shows the price-on-request text.
 */
@Composable
private fun priceText(amount: Double?, currency: String?): String =
    amount?.let { String.format(Locale.US, "%.2f %s", it, currency ?: "EUR") } ?: stringResource(R.string.booking_price_on_request)
