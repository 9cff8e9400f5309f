/*
 * Builds the add-dive-log screen and keeps every form field, picker filter and dialog flag as
 * remembered state in this one composable. Because of that, values survive switching between the
 * form and the site or centre pickers. addSection chooses the view: null shows a Scaffold with the
 * form, while sites or centers shows AddDiveLogBody, which receives the same states. Each
 * directory list loads through ExploreRepository the first time its picker opens. Photos come from
 * the gallery or the camera with a cap of ten, and the date and species dialogs write straight
 * into the form's states.
 */
package com.elronex.app.ui.logbook

import android.net.Uri
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Checkbox
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.elronex.app.AppGraph
import com.elronex.app.R
import com.elronex.app.data.ExploreRepository
import com.elronex.app.data.remote.dto.ExploreDiveSite
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle

/** Species offered by the species picker. */
private val FISH_SPECIES = listOf(
    "Barracuda", "Clownfish", "Eagle ray", "Grouper", "Lionfish", "Manta ray", "Moray eel", "Napoleon wrasse",
    "Nudibranch", "Octopus", "Parrotfish", "Reef shark", "Sea turtle", "Seahorse", "Whale shark",
)

/**
 * A blank query matches every entry. Otherwise the trimmed query must be a case-insensitive
 * substring of the name, country, region or location label, with a null label treated as empty.
 * Sites and centres both use this test.
 */
private fun ExploreDiveSite.matches(q: String) =
    q.isBlank() || listOf(name, country, region, locationLabel.orEmpty()).any { it.contains(q.trim(), ignoreCase = true) }

/**
 * Hosts the add-dive-log form: owns every field's state, the launchers and the dialogs. The card form
 * (top bar + AddDiveLogScreenContent) is the form; its "sites" / "centers" rows open the directory
 * pickers of AddDiveLogBody, which keep the form's state while shown.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun AddDiveLogHost(graph: AppGraph, vm: LogbookViewModel, onDismiss: () -> Unit) {
    val context = LocalContext.current
    val state = vm.state.collectAsState()
    val exploreRepo = remember { ExploreRepository(graph) }
    val scope = rememberCoroutineScope()
    val zone = remember { ZoneId.systemDefault() }
    val timeFormatter = remember { DateTimeFormatter.ofPattern("HH:mm") }
    // null shows the form; sites or centers replaces the form with that picker.
    val addSection = remember { mutableStateOf<String?>(null) }
    val siteSearch = remember { mutableStateOf("") }
    val pickerLoading = remember { mutableStateOf(false) }
    val pickerError = remember { mutableStateOf<String?>(null) }
    // null means not loaded yet, unlike an empty list. A failed load leaves it null, so the next
    // opening of the picker tries again; centers below works the same way.
    val allSites = remember { mutableStateOf<List<ExploreDiveSite>?>(null) }
    // Overwritten on every composition from allSites and the search text.
    val pickerSites = remember { mutableStateOf<List<ExploreDiveSite>>(emptyList()) }
    val selectedDiveSite = remember { mutableStateOf<ExploreDiveSite?>(null) }
    val centers = remember { mutableStateOf<List<ExploreDiveSite>?>(null) }
    val centerSearch = remember { mutableStateOf("") }
    val centersLoading = remember { mutableStateOf(false) }
    val centersLoadError = remember { mutableStateOf<String?>(null) }
    val selectedDiveCenter = remember { mutableStateOf<ExploreDiveSite?>(null) }
    val date = remember { mutableStateOf(LocalDate.now()) }
    val timeText = remember { mutableStateOf("") }
    val locationFree = remember { mutableStateOf("") }
    val duration = remember { mutableStateOf("") }
    val maxDepth = remember { mutableStateOf("") }
    val avgDepth = remember { mutableStateOf("") }
    val temp = remember { mutableStateOf("") }
    val visibility = remember { mutableStateOf("") }
    val current = remember { mutableStateOf("") }
    val notes = remember { mutableStateOf("") }
    // Species names in the order they were ticked.
    val selectedSpecies = remember { mutableStateOf<List<String>>(emptyList()) }
    val publishToFeed = remember { mutableStateOf(false) }
    val photos = remember { mutableStateOf<List<Uri>>(emptyList()) }
    val showDatePicker = remember { mutableStateOf(false) }
    val resolvingGps = remember { mutableStateOf(false) }
    val gpsError = remember { mutableStateOf<String?>(null) }
    val currentMenuExpanded = remember { mutableStateOf(false) }
    // The Uri given to the camera for the shot in progress; it is read when the result arrives and
    // then cleared.
    val logCameraTarget = remember { mutableStateOf<Uri?>(null) }
    val showSpeciesPicker = remember { mutableStateOf(false) }
    val snackbar = remember { SnackbarHostState() }
    // The empty key stands for no current.
    val currentOptions = remember {
        listOf(
            "" to R.string.logbook_current_none,
            "mild" to R.string.logbook_current_mild,
            "moderate" to R.string.logbook_current_moderate,
            "strong" to R.string.logbook_current_strong,
            "very_strong" to R.string.logbook_current_very_strong,
        )
    }
    // After a grant the user taps "use GPS" again; a refusal says why nothing happened.
    val requestLocationPermission = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (!granted) gpsError.value = context.getString(R.string.logbook_location_error_denied)
    }
    // Up to ten photos can be picked at once. The result is appended, duplicates are dropped and
    // the list is cut to ten, keeping older photos first. Example: 8 held plus 5 picked, one a
    // repeat, gives 12 distinct, and the list keeps the 8 old ones and the first 2 new.
    val photoPicker = rememberLauncherForActivityResult(ActivityResultContracts.PickMultipleVisualMedia(10)) { uris ->
        photos.value = (photos.value + uris).distinct().take(10)
    }
    val takeDivePhoto = rememberLauncherForActivityResult(ActivityResultContracts.TakePicture()) { saved ->
        val target = logCameraTarget.value
        // A photo is added only if the camera saved it, a target exists and fewer than ten photos
        // are held; the target is cleared in every case.
        if (saved && target != null && photos.value.size < 10) photos.value = photos.value + target
        logCameraTarget.value = null
    }

    // Each directory is loaded the first time its picker opens.
    LaunchedEffect(addSection.value) {
        // The effect restarts whenever addSection changes. Each branch runs only for its own
        // section and only while its list is still null.
        if (addSection.value == "sites" && allSites.value == null) {
            pickerLoading.value = true
            pickerError.value = null
            // Uses the app language tag, falling back to en when it is blank; on failure the shown
            // text comes from parseErrorMessage.
            runCatching { exploreRepo.getDiveSites(graph.tokenStore.getAppLanguageTag().ifBlank { "en" }, 1, 120) }
                .onSuccess { allSites.value = it }
                .onFailure { pickerError.value = graph.authRepository.parseErrorMessage(it) }
            // Cleared after both success and failure.
            pickerLoading.value = false
        }
        if (addSection.value == "centers" && centers.value == null) {
            centersLoading.value = true
            centersLoadError.value = null
            runCatching { exploreRepo.getDiveCenters(100) }
                .onSuccess { centers.value = it }
                .onFailure { centersLoadError.value = graph.authRepository.parseErrorMessage(it) }
            centersLoading.value = false
        }
    }
    // Recomputed on every composition, so typing in a picker's search field narrows its rows at
    // once.
    pickerSites.value = allSites.value.orEmpty().filter { it.matches(siteSearch.value) }
    val centerRows = centers.value.orEmpty().filter { it.matches(centerSearch.value) }
    // Keyed on the message, so the same error repeated does not show again until the message
    // changes; null shows nothing.
    LaunchedEffect(state.value.error) { state.value.error?.let { snackbar.showSnackbar(it) } }
    // Back first closes an open picker; only from the form does it dismiss the screen.
    BackHandler { if (addSection.value != null) addSection.value = null else onDismiss() }

    // Saving is blocked while the view model reports a save in progress.
    val canSave = !state.value.saving
    // Uses the medium localized date style of the device locale.
    val dateDisplay = date.value.format(DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM))
    // Both views read the same remembered states, so fields typed before opening a picker are
    // still there on return.
    if (addSection.value == "sites" || addSection.value == "centers") {
        AddDiveLogBody(
            addSection, siteSearch, pickerLoading, pickerError, pickerSites, selectedDiveSite, centerRows, centerSearch,
            centersLoading, centersLoadError, selectedDiveCenter, onDismiss, canSave, vm, context, zone,
            selectedDiveSite.value?.id, date, timeText, locationFree, duration, maxDepth, avgDepth, temp, visibility,
            current, notes, selectedSpecies, publishToFeed, photos, timeFormatter, dateDisplay, showDatePicker,
            requestLocationPermission, exploreRepo, scope, resolvingGps, gpsError, currentOptions, currentMenuExpanded,
            photoPicker, takeDivePhoto, logCameraTarget, showSpeciesPicker,
        )()
    } else {
        Scaffold(
            topBar = {
                AddDiveLogScreenTopAppBar(
                    onDismiss, canSave, vm, context, zone, selectedDiveSite.value?.id, date, timeText, locationFree,
                    selectedDiveCenter, duration, maxDepth, avgDepth, temp, visibility, current, notes, selectedSpecies,
                    publishToFeed, photos,
                )
            },
            snackbarHost = { SnackbarHost(snackbar) },
            content = { pad ->
                AddDiveLogScreenContent(
                    timeFormatter, dateDisplay, showDatePicker, date, timeText, locationFree, context,
                    requestLocationPermission, exploreRepo, scope, resolvingGps, gpsError, selectedDiveSite,
                    selectedDiveCenter, addSection, maxDepth, avgDepth, duration, currentOptions, current, temp, visibility,
                    currentMenuExpanded, photoPicker, takeDivePhoto, photos, logCameraTarget, selectedSpecies,
                    showSpeciesPicker, notes, publishToFeed,
                )(pad)
            },
        )
    }
    // Composed after the view, so the dialogs appear over whichever view is showing.
    if (showDatePicker.value) DiveDateDialog(date, showDatePicker)
    if (showSpeciesPicker.value) SpeciesPickerDialog(selectedSpecies, showSpeciesPicker)
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun DiveDateDialog(date: MutableState<LocalDate>, show: MutableState<Boolean>) {
    // The picker works in milliseconds at UTC midnight, and converting in UTC both ways keeps the
    // same calendar day. Using the device zone on one side could shift the date by a day in zones
    // away from UTC.
    val picker = rememberDatePickerState(initialSelectedDateMillis = date.value.atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli())
    // OK with no selection leaves the date unchanged. Every button, and dismissing outside, closes
    // the dialog.
    DatePickerDialog(
        onDismissRequest = { show.value = false },
        confirmButton = {
            TextButton(onClick = {
                picker.selectedDateMillis?.let { date.value = Instant.ofEpochMilli(it).atZone(ZoneOffset.UTC).toLocalDate() }
                show.value = false
            }) { Text(stringResource(R.string.common_ok)) }
        },
        dismissButton = { TextButton(onClick = { show.value = false }) { Text(stringResource(R.string.common_cancel)) } },
    ) { DatePicker(picker, title = { Text(stringResource(R.string.logbook_pick_dive_date)) }) }
}

@Composable
private fun SpeciesPickerDialog(selected: MutableState<List<String>>, show: MutableState<Boolean>) {
    // Lives inside the dialog, so the search text starts empty each time the dialog opens.
    val query = remember { mutableStateOf("") }
    // A trimmed, case-insensitive substring match; a blank query lists every species.
    val shown = FISH_SPECIES.filter { it.contains(query.value.trim(), ignoreCase = true) }
    AlertDialog(
        onDismissRequest = { show.value = false },
        title = { Text(stringResource(R.string.logbook_select_fish_species)) },
        text = {
            Column {
                OutlinedTextField(
                    value = query.value,
                    onValueChange = { query.value = it },
                    placeholder = { Text(stringResource(R.string.logbook_search_fish_species)) },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth(),
                )
                if (shown.isEmpty()) Text(stringResource(R.string.logbook_search_no_results))
                LazyColumn(Modifier.heightIn(max = 320.dp)) {
                    // The species names are unique, so each one serves as its own key.
                    items(shown, key = { it }) { name ->
                        val on = name in selected.value
                        // Tapping the row adds or removes the name from the selection at once;
                        // Done only closes the dialog.
                        Row(
                            Modifier.fillMaxWidth().clickable { selected.value = if (on) selected.value - name else selected.value + name },
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            // The box has no handler of its own, so a tap is handled once, by the
                            // row's clickable.
                            Checkbox(checked = on, onCheckedChange = null)
                            Text(name)
                        }
                    }
                }
            }
        },
        confirmButton = { TextButton(onClick = { show.value = false }) { Text(stringResource(R.string.common_done)) } },
    )
}
