/*
 * Lists the signed-in user's certifications and lets the user add, view and delete them.
 * CertificationsRoute owns the shared state (list, loading flag, selected item, add flag,
 * snackbar) and passes the same holders to the card content, the delete launcher, the add dialog
 * and reloadCertifications. reloadCertifications fills the list from CertificationsRepository. The
 * add dialog collects agency, level, issue date, numbers and an optional card photo, and it can
 * fill fields from the photo through ApplyOcrResult. On Add it builds an AddCertificationForm and
 * hands it, with the shared state and the route's scope, to SubmitCertification. Failures to load
 * or to read the photo are shown in the snackbar.
 */
package com.elronex.app.ui.profile

import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.outlined.Delete
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import coil.compose.AsyncImage
import com.elronex.app.AppGraph
import com.elronex.app.R
import com.elronex.app.data.AuthRepository
import com.elronex.app.data.CertificationsRepository
import com.elronex.app.data.remote.dto.CertificationDto
import com.elronex.app.data.remote.dto.UserDto
import com.elronex.app.ui.main.SessionViewModel
import com.elronex.app.ui.theme.elroNexTopAppBarColors
import java.time.Instant
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** The add form's values; the numbers are blank when not given. */
class AddCertificationForm(
    val agency: String,
    val level: String,
    val instructorNumber: String,
    val certificateNumber: String,
    val issueDateMillis: Long,
    val cardImageUri: String?,
)

/**
 * Key for the agency menu's last entry. When it is chosen, the typed custom agency is used
 * instead, and agencyLabel shows a localized label rather than this key.
 */
internal const val OTHER_AGENCY = "___OTHER___"

/** Reads the certifications again from the server into [items]; a failure becomes a snackbar message. */
suspend fun reloadCertifications(
    scope: CoroutineScope,
    user: State<UserDto?>,
    loading: MutableState<Boolean>,
    repo: CertificationsRepository,
    items: MutableState<List<CertificationDto>>,
    snack: SnackbarHostState,
    authRepo: AuthRepository,
) {
    // loading is true only while the list call runs. The screen shows a spinner only while loading
    // with an empty list, so reloading over existing items keeps them on screen.
    loading.value = true
    // With no user the id is empty, and the call is still made.
    val call = runCatching { repo.list(user.value?.id.orEmpty()) }
    // Reset before the result is handled, so loading ends false after both success and failure.
    loading.value = false
    // On failure the old items stay. The snackbar is launched instead of awaited because
    // showSnackbar suspends until the message is dismissed, which would hold up this function.
    call.onSuccess { items.value = it }.onFailure { e -> scope.launch { snack.showSnackbar(authRepo.parseErrorMessage(e)) } }
}

/**
 * Formats in UTC so the day shown matches the picker's UTC-midnight millis, e.g. 1615507200000
 * gives "2021-03-12".
 */
private fun isoDay(millis: Long): String = DateTimeFormatter.ISO_LOCAL_DATE.format(Instant.ofEpochMilli(millis).atZone(ZoneOffset.UTC))

/** A certification card: agency, level, date and status, with its delete button. */
fun CertificationCardContent(
    cert: CertificationDto,
    coroutineScope: CoroutineScope,
    repo: CertificationsRepository,
    user: State<UserDto?>,
    authRepo: AuthRepository,
    loading: MutableState<Boolean>,
    itemsState: MutableState<List<CertificationDto>>,
    snack: SnackbarHostState,
): @Composable ColumnScope.() -> Unit = {
    Row(Modifier.fillMaxWidth().padding(start = 16.dp, top = 12.dp, bottom = 12.dp), verticalAlignment = Alignment.CenterVertically) {
        // The weight gives the text all the width the delete button does not use.
        Column(Modifier.weight(1f)) {
            Text(cert.agency, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
            Text(cert.level)
            // Only the first ten characters of issueDate are kept, e.g. "2021-03-12T00:00:00Z"
            // becomes "2021-03-12". A missing part is dropped, and with neither part the line is
            // not shown.
            val details = listOfNotNull(cert.issueDate?.take(10), cert.verificationStatus).joinToString(" · ")
            if (details.isNotEmpty()) Text(details, style = MaterialTheme.typography.bodySmall)
        }
        // The launcher's result is called at once on tap, with the same shared state the screen
        // uses for reloading.
        IconButton(onClick = { DeleteCertificationLauncher(coroutineScope, repo, cert, user, loading, itemsState, snack, authRepo)() }) {
            Icon(Icons.Outlined.Delete, contentDescription = stringResource(R.string.common_delete))
        }
    }
}

/** The user's certifications (kept in diverProfile on the server): list, add, show one, delete. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CertificationsRoute(graph: AppGraph, vm: SessionViewModel, innerNav: NavController) {
    val scope = rememberCoroutineScope()
    val repo = remember { CertificationsRepository(graph) }
    val authRepo = remember { AuthRepository(graph) }
    // The user as Compose state, so reads below see the view model's latest value.
    val user = vm.user.collectAsState()
    val loading = remember { mutableStateOf(false) }
    val items = remember { mutableStateOf<List<CertificationDto>>(emptyList()) }
    // The certification whose details dialog is open, or null.
    val selected = remember { mutableStateOf<CertificationDto?>(null) }
    val showAdd = remember { mutableStateOf(false) }
    val snack = remember { SnackbarHostState() }
    // Keyed on Unit, so it runs once when the screen enters composition. The user id is read at
    // that moment, so a user that arrives later does not start another load.
    LaunchedEffect(Unit) { reloadCertifications(scope, user, loading, repo, items, snack, authRepo) }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.screen_certifications)) },
                navigationIcon = { SettingsBackButton(innerNav)() },
                actions = {
                    IconButton(onClick = { showAdd.value = true }) {
                        Icon(Icons.Default.Add, contentDescription = stringResource(R.string.certifications_add_title))
                    }
                },
                colors = elroNexTopAppBarColors(),
            )
        },
        snackbarHost = { SnackbarHostContent(snack)() },
    ) { inner ->
        Box(Modifier.padding(inner).fillMaxSize()) {
            val list = items.value
            when {
                // The spinner replaces the list only while nothing is loaded yet; a reload over
                // existing items keeps them showing.
                loading.value && list.isEmpty() -> CircularProgressIndicator(Modifier.align(Alignment.Center))
                list.isEmpty() -> Text(stringResource(R.string.certifications_empty), Modifier.align(Alignment.Center))
                else -> {
                    // The row content is built once per composition and called for each index.
                    val row = CertificationItemContent(list, selected, scope, repo, user, authRepo, loading, items, snack)
                    // Items are addressed by index without keys, so a row is identified by its
                    // position in the list.
                    LazyColumn(Modifier.fillMaxSize()) { items(list.size) { row(this, it) } }
                }
            }
        }
    }
    // The details dialog closes by clearing the selection.
    selected.value?.let { SelectedCertificationDialog(it) { selected.value = null } }
    // The add dialog keeps its own form state only while showAdd is true; closing it loses what
    // was typed.
    if (showAdd.value) AddCertificationDialog(repo, authRepo, user, loading, items, snack, showAdd, scope)
}

/**
 * Shows the details read-only. Each optional field appears only when present, and both the Close
 * button and a tap outside dismiss the dialog.
 */
@Composable
private fun SelectedCertificationDialog(cert: CertificationDto, onDismiss: () -> Unit) {
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { TextButton(onClick = onDismiss) { Text(stringResource(R.string.common_close)) } },
        title = { Text("${cert.agency} · ${cert.level}") },
        text = {
            Column {
                // The card image gets a fixed 180 dp height and is scaled to fit inside it.
                cert.cardImageUrl?.let {
                    AsyncImage(it, contentDescription = null, modifier = Modifier.fillMaxWidth().height(180.dp), contentScale = ContentScale.Fit)
                }
                // Like the card, the date is cut to its first ten characters.
                cert.issueDate?.let { Text("${stringResource(R.string.certifications_issue_date)}: ${it.take(10)}") }
                cert.certificateNumber?.let { Text("${stringResource(R.string.certifications_number)}: $it") }
                cert.instructorNumber?.let { Text("${stringResource(R.string.certifications_instructor_number)}: $it") }
                cert.verificationStatus?.let { Text(it, style = MaterialTheme.typography.bodySmall) }
            }
        },
    )
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun AddCertificationDialog(
    repo: CertificationsRepository,
    authRepo: AuthRepository,
    user: State<UserDto?>,
    loading: MutableState<Boolean>,
    items: MutableState<List<CertificationDto>>,
    snack: SnackbarHostState,
    showAdd: MutableState<Boolean>,
    // The route's scope: the submit closes this dialog and then reloads the list, which must outlive it.
    scope: CoroutineScope,
) {
    // Held so the string lookups in the click handlers and lambdas can run outside composition.
    val context = LocalContext.current
    // Starts with the first preset agency.
    val agencyKey = remember { mutableStateOf(agencyPresets.first()) }
    val customAgency = remember { mutableStateOf("") }
    val level = remember { mutableStateOf("") }
    // The issue date starts at the current time, not at a midnight value, until a day is picked.
    val issueDateMillis = remember { mutableStateOf(System.currentTimeMillis()) }
    val instructorNumber = remember { mutableStateOf("") }
    val certificateNumber = remember { mutableStateOf("") }
    val cardUri = remember { mutableStateOf<Uri?>(null) }
    val ocrLoading = remember { mutableStateOf(false) }
    // True from Add until it is reset through the state handed to SubmitCertification. While true,
    // Add is disabled and a tap outside does not close the dialog.
    val saving = remember { mutableStateOf(false) }
    val agencyMenu = remember { mutableStateOf(false) }
    val datePicker = remember { mutableStateOf(false) }
    // A cancelled pick returns null and keeps the photo chosen before.
    val pickCard = rememberLauncherForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri -> if (uri != null) cardUri.value = uri }
    // Shows the localized "other" label for the key and real agency names as they are.
    val agencyLabel: (String) -> String = { if (it == OTHER_AGENCY) context.getString(R.string.certifications_agency_other) else it }

    AlertDialog(
        onDismissRequest = { if (!saving.value) showAdd.value = false },
        title = { Text(stringResource(R.string.certifications_add_title)) },
        text = {
            Column(Modifier.verticalScroll(rememberScrollState())) {
                Text(stringResource(R.string.certifications_section_details), style = MaterialTheme.typography.titleSmall)
                // The Box anchors the dropdown menu to the agency button.
                Box {
                    TextButton(onClick = { agencyMenu.value = true }) {
                        Text("${stringResource(R.string.certifications_agency)}: ${agencyLabel(agencyKey.value)}")
                    }
                    DropdownMenu(expanded = agencyMenu.value, onDismissRequest = { agencyMenu.value = false }) {
                        agencyPresets.forEach { key ->
                            DropdownMenuItem(text = { Text(agencyLabel(key)) }, onClick = { agencyKey.value = key; agencyMenu.value = false })
                        }
                    }
                }
                // The custom agency field appears only while the other-agency key is chosen; text
                // typed there is kept if another agency is picked.
                if (agencyKey.value == OTHER_AGENCY) {
                    OutlinedTextField(customAgency.value, { customAgency.value = it }, Modifier.fillMaxWidth(), singleLine = true,
                        label = { Text(stringResource(R.string.certifications_agency_custom_hint)) })
                }
                OutlinedTextField(level.value, { level.value = it }, Modifier.fillMaxWidth(), singleLine = true,
                    label = { Text(stringResource(R.string.certifications_level)) },
                    placeholder = { Text(stringResource(R.string.certifications_level_placeholder)) })
                TextButton(onClick = { datePicker.value = true }) {
                    Text("${stringResource(R.string.certifications_issue_date)}: ${isoDay(issueDateMillis.value)}")
                }
                OutlinedTextField(certificateNumber.value, { certificateNumber.value = it }, Modifier.fillMaxWidth(), singleLine = true,
                    label = { Text(stringResource(R.string.certifications_number)) },
                    placeholder = { Text(stringResource(R.string.certifications_number_hint)) })
                OutlinedTextField(instructorNumber.value, { instructorNumber.value = it }, Modifier.fillMaxWidth(), singleLine = true,
                    label = { Text(stringResource(R.string.certifications_instructor_number)) })
                Text(stringResource(R.string.certifications_section_photo), Modifier.padding(top = 8.dp), style = MaterialTheme.typography.titleSmall)
                // The picker offers only images.
                TextButton(onClick = { pickCard.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly)) }) {
                    Text(stringResource(if (cardUri.value == null) R.string.certifications_pick_card else R.string.certifications_card_selected))
                }
                // Copied to a local so the click handler below captures a non-null uri.
                val uri = cardUri.value
                if (uri != null) {
                    // While reading is in progress, a status text replaces the read button, so it
                    // cannot be started twice.
                    if (ocrLoading.value) {
                        Text(stringResource(R.string.certifications_ocr_running))
                    } else {
                        // Reading runs in the route's scope. Any failure turns off the loading
                        // state and shows the error text, or the unavailable message when the
                        // error has no text.
                        Row(Modifier.clickable {
                            scope.launch {
                                runCatching {
                                    ApplyOcrResult(snack, context, ocrLoading, uri, agencyKey, customAgency, level, issueDateMillis, instructorNumber, certificateNumber).run()
                                }.onFailure { e ->
                                    ocrLoading.value = false
                                    snack.showSnackbar(e.message ?: context.getString(R.string.certifications_ocr_unavailable))
                                }
                            }
                        }.padding(12.dp)) { OcrLabel(MaterialTheme.colorScheme.primary) }
                    }
                }
            }
        },
        confirmButton = {
            TextButton(enabled = !saving.value, onClick = {
                val agency = if (agencyKey.value == OTHER_AGENCY) customAgency.value.trim() else agencyKey.value
                if (agency.isBlank() || level.value.isBlank()) {
                    // The agency (a trimmed custom one for the other choice) and the level must
                    // not be blank. Choosing other and typing only spaces fails here, and nothing
                    // is saved.
                    scope.launch { snack.showFillRequiredSnackbar(context) }
                    // Returns before saving is set, so the form stays editable.
                    return@TextButton
                }
                saving.value = true
                val form = AddCertificationForm(agency, level.value, instructorNumber.value, certificateNumber.value, issueDateMillis.value, cardUri.value?.toString())
                scope.launch {
                    // Millis are sent as an ISO instant, e.g. 1615507200000 becomes
                    // "2021-03-12T00:00:00Z". The number fields go as typed and are blank when not
                    // given.
                    SubmitCertification(repo, user.value?.id.orEmpty(), form, { DateTimeFormatter.ISO_INSTANT.format(Instant.ofEpochMilli(it)) },
                        context, showAdd, scope, user, loading, items, snack, authRepo, saving)()
                }
            }) { Text(stringResource(R.string.certifications_add)) }
        },
        dismissButton = { TextButton(onClick = { showAdd.value = false }) { Text(stringResource(R.string.common_cancel)) } },
    )
    if (datePicker.value) {
        // Created inside the if, so each time the picker opens it starts at the current issue
        // date.
        val state = rememberDatePickerState(initialSelectedDateMillis = issueDateMillis.value)
        // Confirming with no day selected keeps the old date, and dismissing discards the pick.
        DatePickerDialog(
            onDismissRequest = { datePicker.value = false },
            confirmButton = {
                TextButton(onClick = { state.selectedDateMillis?.let { issueDateMillis.value = it }; datePicker.value = false }) {
                    Text(stringResource(R.string.common_ok))
                }
            },
        ) { DatePicker(state) }
    }
}
