/*
 * Lists a centre's services from the API, with an optional switch to include inactive ones, and
 * drives two dialogs: an editor for creating or editing a service, and a confirmation for deleting
 * one. ServiceEditorDraft holds every input as text, toDto validates it and builds the DTO, and
 * fromService turns a loaded service back into text. All screen state lives in remembered
 * MutableStates inside CenterServicesRoute and is handed to the helper composables, which open
 * dialogs by writing editorDraft or pendingDelete. Changing loadGen or includeInactive, the two
 * keys of the LaunchedEffect, reloads the list.
 */
package com.elronex.app.ui.admin

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.elronex.app.AppGraph
import com.elronex.app.R
import com.elronex.app.data.remote.dto.CenterServiceDto
import com.elronex.app.data.remote.dto.CenterServicePricingRules
import com.elronex.app.data.remote.dto.Money
import com.elronex.app.ui.theme.elroNexTopAppBarColors
import kotlinx.coroutines.launch

/** A service as the editor holds it: every field as typed. */
data class ServiceEditorDraft(
    val id: String? = null,
    val name: String = "",
    val type: String = "",
    val description: String = "",
    val price: String = "",
    val currency: String = "EUR",
    val duration: String = "",
    val maxParticipants: String = "",
    val isActive: Boolean = true,
    val ownGearDiscountPercent: String = "",
    val nightDiveSurchargeAmount: String = "",
    val privateInstructorSurchargeAmount: String = "",
    val groupDiscountThreshold: String = "",
    val groupDiscountPercent: String = "",
) {
    /** The service to send, or the string id of the first invalid field. */
    fun toDto(): Pair<CenterServiceDto?, Int?> {
        // A comma is turned into a dot, so "12,5" parses as 12.5. Blank or unparseable text gives
        // null, which fails the price check below.
        val price = price.trim().replace(',', '.').toDoubleOrNull()
        // Must be a whole number, so "1.5" becomes null and is rejected.
        val duration = duration.trim().toIntOrNull()
        // Optional: blank text sends no limit (null), while non-blank text that is not an Int
        // returns at once. Because this check runs before the when, "abc" here is reported even if
        // the name is also blank.
        val max = maxParticipants.trim().takeIf { it.isNotEmpty() }?.let { it.toIntOrNull() ?: return null to R.string.admin_services_err_max_participants }
        // The first failing check wins, so a blank name with price "x" reports only the name. A
        // price of 0 passes, but a duration of 0 does not. The pricing-rule fields are neither
        // trimmed nor comma-converted, so unparseable text such as "5,5" is silently sent as null
        // rather than reported. A null id becomes an empty string for a new service.
        return when {
            name.isBlank() -> null to R.string.admin_services_err_name
            price == null || price < 0 -> null to R.string.admin_services_err_price
            duration == null || duration <= 0 -> null to R.string.admin_services_err_duration
            else -> CenterServiceDto(
                id = id.orEmpty(),
                name = name.trim(),
                type = type.trim().ifEmpty { null },
                description = description.trim().ifEmpty { null },
                price = Money(price, currency.trim().ifEmpty { "EUR" }),
                duration = duration,
                maxParticipants = max,
                isActive = isActive,
                pricingRules = CenterServicePricingRules(
                    ownGearDiscountPercent.toDoubleOrNull(),
                    nightDiveSurchargeAmount.toDoubleOrNull(),
                    privateInstructorSurchargeAmount.toDoubleOrNull(),
                    groupDiscountThreshold.toIntOrNull(),
                    groupDiscountPercent.toDoubleOrNull(),
                ),
            ) to null
        }
    }

    companion object {
        /**
         * Whole numbers print without a decimal part, so 25.0 becomes "25" and 12.5 stays "12.5".
         * Null becomes "", so missing optional values show as empty fields.
         */
        private fun Number?.text() = this?.let { if (it.toDouble() % 1.0 == 0.0) it.toLong().toString() else it.toString() }.orEmpty()

        /**
         * This is the inverse of toDto. The currency falls back to EUR when the service has no
         * price, the same default toDto applies when the currency is blank.
         */
        fun fromService(svc: CenterServiceDto) = ServiceEditorDraft(
            id = svc.id,
            name = svc.name,
            type = svc.type.orEmpty(),
            description = svc.description.orEmpty(),
            price = svc.price?.amount.text(),
            currency = svc.price?.currency ?: "EUR",
            duration = svc.duration.toString(),
            maxParticipants = svc.maxParticipants.text(),
            isActive = svc.isActive,
            ownGearDiscountPercent = svc.pricingRules?.ownGearDiscountPercent.text(),
            nightDiveSurchargeAmount = svc.pricingRules?.nightDiveSurchargeAmount.text(),
            privateInstructorSurchargeAmount = svc.pricingRules?.privateInstructorSurchargeAmount.text(),
            groupDiscountThreshold = svc.pricingRules?.groupDiscountThreshold.text(),
            groupDiscountPercent = svc.pricingRules?.groupDiscountPercent.text(),
        )
    }
}

/** A missing endpoint (404) reads as "services not available yet"; other failures keep their message. */
fun userFacingServicesError(graph: AppGraph, msg: String): String =
    if (msg.contains("404")) graph.application.getString(R.string.admin_services_backend_unavailable) else msg

@Composable
internal fun ServiceFilterRow(includeInactive: MutableState<Boolean>) {
    // Writing includeInactive changes a key of the route's LaunchedEffect when the route's own
    // state is passed in, so flipping the switch reloads the list.
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Text(stringResource(R.string.admin_services_include_inactive), Modifier.weight(1f))
        Switch(checked = includeInactive.value, onCheckedChange = { includeInactive.value = it })
    }
}

@Composable
internal fun ErrorBanner(message: String) {
    // Shown at the top of the editor dialog for validation and save errors.
    Text(message, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall)
}

@Composable
internal fun CenterServicesTabPlaceholder() {
    // A zero-height spacer, so nothing visible is drawn.
    Spacer(Modifier.height(0.dp))
}

@Composable
internal fun EmptyServicesState(editorError: MutableState<String?>, editorDraft: MutableState<ServiceEditorDraft?>) {
    Column(Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
        Text(stringResource(R.string.admin_services_empty))
        // The old editor error is cleared first so a new empty draft does not open with a stale
        // message. Setting editorDraft non-null is what makes the route show its editor dialog.
        TextButton(onClick = {
            editorError.value = null
            editorDraft.value = ServiceEditorDraft()
        }) { Text(stringResource(R.string.admin_services_new)) }
    }
}

@Composable
internal fun ServiceGroupedCard(content: @Composable () -> Unit) {
    // Every card fills the width and pads its content by 14dp.
    Card(Modifier.fillMaxWidth()) { Box(Modifier.padding(14.dp)) { content() } }
}

/**
 * CenterServiceRowContent returns a composable lambda, and the trailing () invokes it in place.
 */
@Composable
internal fun ServiceGroupedCardContent(
    svc: CenterServiceDto,
    editorError: MutableState<String?>,
    editorDraft: MutableState<ServiceEditorDraft?>,
    pendingDelete: MutableState<CenterServiceDto?>,
) = CenterServiceRowContent(svc, editorError, editorDraft, pendingDelete)()

/** The admin's centre services: list (optionally with inactive ones), create, edit with the pricing rules, delete. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CenterServicesRoute(graph: AppGraph) {
    val scope = rememberCoroutineScope()
    // A counter whose only role is to be an effect key: incrementing it after a save restarts the
    // load.
    val loadGen = remember { mutableStateOf(0) }
    // Starts true because the effect begins loading on the first composition.
    val loading = remember { mutableStateOf(true) }
    val services = remember { mutableStateOf<List<CenterServiceDto>>(emptyList()) }
    val includeInactive = remember { mutableStateOf(false) }
    // Load errors for the list, kept apart from editorError so dialog failures do not replace the
    // list message.
    val error = remember { mutableStateOf<String?>(null) }
    val editorError = remember { mutableStateOf<String?>(null) }
    // Non-null means the editor dialog is shown, and a draft with a null id means create rather
    // than update.
    val editorDraft = remember { mutableStateOf<ServiceEditorDraft?>(null) }
    // Non-null means the delete confirmation is shown for that service.
    val pendingDelete = remember { mutableStateOf<CenterServiceDto?>(null) }
    // While true, the editor's fields, the Save button and outside-tap dismissal are disabled.
    val saving = remember { mutableStateOf(false) }
    // The effect restarts, cancelling any running load, whenever either key changes. On failure
    // the previous list stays on screen and only error is set, while success clears error.
    LaunchedEffect(loadGen.value, includeInactive.value) {
        loading.value = true
        // Failures without a message fall back to the exception's class name, so error is never
        // set to null here.
        runCatching { graph.centerServicesApi().listServices(includeInactive.value) }
            .onSuccess { services.value = it; error.value = null }
            .onFailure { error.value = userFacingServicesError(graph, it.message ?: it.javaClass.simpleName) }
        // Runs after both outcomes. A run cancelled by a key change skips it, but the new run sets
        // loading to true again.
        loading.value = false
    }
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.partner_tab_services)) },
                actions = {
                    IconButton(onClick = { editorError.value = null; editorDraft.value = ServiceEditorDraft() }) {
                        // Does the same as the empty-state button: clears the editor error and
                        // opens an empty draft.
                        Icon(Icons.Filled.Add, stringResource(R.string.admin_services_new))
                    }
                },
                colors = elroNexTopAppBarColors(),
            )
        },
    ) { padding ->
        Box(Modifier.fillMaxSize().padding(padding)) {
            with(CenterServicesTabContent(loading, services, includeInactive, error, editorError, editorDraft, pendingDelete)) { Content() }
        }
    }
    // The draft is read again on each recomposition, and every field edit replaces editorDraft, so
    // the dialog always shows the latest copy.
    editorDraft.value?.let { draft ->
        AlertDialog(
            onDismissRequest = { if (!saving.value) editorDraft.value = null },
            title = { Text(stringResource(if (draft.id == null) R.string.admin_services_new else R.string.admin_services_edit)) },
            text = {
                Column(Modifier.verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    // Validation and save errors appear above the fields, inside the scrolling
                    // column.
                    editorError.value?.let { ErrorBanner(it) }
                    ServiceBasicFields(draft, saving.value) { editorDraft.value = it }
                    Text(stringResource(R.string.admin_services_section_rules), style = MaterialTheme.typography.titleSmall)
                    // Pricing-rule fields write through the same editorDraft setter as the basic
                    // fields.
                    CenterServiceEditorFields(draft, saving.value) { editorDraft.value = it }
                }
            },
            confirmButton = {
                TextButton(enabled = !saving.value, onClick = {
                    val (dto, err) = draft.toDto()
                    if (dto == null) {
                        // toDto pairs every null DTO with a string id, so err is non-null on this
                        // branch.
                        editorError.value = graph.application.getString(err!!)
                        return@TextButton
                    }
                    saving.value = true
                    scope.launch {
                        // A failure in createService or updateService is caught, so saving is
                        // always reset below.
                        runCatching {
                            val api = graph.centerServicesApi()
                            if (draft.id == null) api.createService(dto) else api.updateService(draft.id, dto)
                        }.onSuccess {
                            // Closing the dialog and bumping loadGen reloads the list with the
                            // saved data.
                            editorDraft.value = null
                            loadGen.value++
                        }.onFailure { editorError.value = userFacingServicesError(graph, it.message ?: it.javaClass.simpleName) }
                        // After a failure the dialog stays open with the draft intact and the
                        // message shown in the banner.
                        saving.value = false
                    }
                }) { Text(stringResource(R.string.common_save)) }
            },
            dismissButton = { TextButton(onClick = { editorDraft.value = null }) { Text(stringResource(R.string.common_cancel)) } },
        )
    }
    // pendingDelete is cleared before the launch, so the confirmation closes at once while the
    // request runs.
    pendingDelete.value?.let { svc ->
        AlertDialog(
            onDismissRequest = { pendingDelete.value = null },
            text = { Text(stringResource(R.string.admin_services_delete_confirm)) },
            confirmButton = {
                TextButton(onClick = {
                    pendingDelete.value = null
                    scope.launch { deleteCenterServiceAndReload(graph, svc.id, loadGen, error) }
                }) { Text(stringResource(R.string.common_delete)) }
            },
            dismissButton = { TextButton(onClick = { pendingDelete.value = null }) { Text(stringResource(R.string.common_cancel)) } },
        )
    }
}

@Composable
private fun ServiceBasicFields(draft: ServiceEditorDraft, saving: Boolean, onChange: (ServiceEditorDraft) -> Unit) {
    // A local helper: set builds the next draft from the typed text, and onChange hands it back to
    // the route.
    @Composable
    fun field(value: String, label: Int, set: (String) -> ServiceEditorDraft) =
        OutlinedTextField(value, { onChange(set(it)) }, Modifier.fillMaxWidth(), enabled = !saving, singleLine = true, label = { Text(stringResource(label)) })
    field(draft.name, R.string.admin_services_field_name) { draft.copy(name = it) }
    field(draft.type, R.string.admin_services_field_type) { draft.copy(type = it) }
    field(draft.description, R.string.admin_services_field_description) { draft.copy(description = it) }
    field(draft.price, R.string.admin_services_field_price) { draft.copy(price = it) }
    field(draft.currency, R.string.admin_services_field_currency) { draft.copy(currency = it) }
    field(draft.duration, R.string.admin_services_field_duration) { draft.copy(duration = it) }
    field(draft.maxParticipants, R.string.admin_services_field_max_participants) { draft.copy(maxParticipants = it) }
    // The active flag is edited directly as a Boolean, so it needs no parsing in toDto.
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text(stringResource(R.string.admin_services_field_active), Modifier.weight(1f))
        Switch(checked = draft.isActive, onCheckedChange = { onChange(draft.copy(isActive = it)) }, enabled = !saving)
    }
}
