/*
 * Renders the add-dive-log screen as one of three views chosen by addSectionState: a searchable
 * dive site picker, a searchable dive center picker, or the main log form. The caller owns every
 * MutableState and launcher. This composable only reads and writes them, so it keeps no state of
 * its own. Picking a row in either list stores the selection and sets the section back to null,
 * which returns to the form with all typed values intact. The form gathers date, time, location
 * text (typed, or looked up from the device through ExploreRepository) and the linked site and
 * center. Save hands every field to LogbookViewModel.saveLog, with onDismiss as its completion
 * callback.
 */
package com.elronex.app.ui.logbook

import android.Manifest
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.MyLocation
import androidx.compose.material3.Button
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.elronex.app.data.ExploreRepository
import com.elronex.app.data.remote.dto.ExploreDiveSite
import java.time.LocalDate
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The ExperimentalMaterial3Api opt-in covers CenterAlignedTopAppBar and its color defaults, which
 * both picker views use.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun AddDiveLogSectionContent(
    addSectionState: MutableState<String?>,
    siteSearchState: MutableState<String>,
    pickerLoadingState: MutableState<Boolean>,
    pickerErrorState: MutableState<String?>,
    pickerSitesState: MutableState<List<ExploreDiveSite>>,
    selectedDiveSiteState: MutableState<ExploreDiveSite?>,
    centerRows: List<ExploreDiveSite>,
    centerSearchState: MutableState<String>,
    centersLoadingState: MutableState<Boolean>,
    centersLoadErrorState: MutableState<String?>,
    selectedDiveCenterState: MutableState<ExploreDiveSite?>,
    onDismiss: () -> Unit,
    canSave: Boolean,
    viewModel: LogbookViewModel,
    context: android.content.Context,
    zone: ZoneId,
    diveSiteIdForCreate: String?,
    dateState: MutableState<LocalDate>,
    timeTextState: MutableState<String>,
    locationFreeState: MutableState<String>,
    durationState: MutableState<String>,
    maxDepthState: MutableState<String>,
    avgDepthState: MutableState<String>,
    tempState: MutableState<String>,
    visibilityState: MutableState<String>,
    currentState: MutableState<String>,
    notesState: MutableState<String>,
    selectedSpeciesState: MutableState<List<String>>,
    publishToFeedState: MutableState<Boolean>,
    photosState: MutableState<List<Uri>>,
    timeFormatter: DateTimeFormatter,
    dateDisplay: String,
    showDatePickerState: MutableState<Boolean>,
    requestLocationPermission: ManagedActivityResultLauncher<String, Boolean>,
    exploreRepo: ExploreRepository,
    coroutineScope: CoroutineScope,
    resolvingGpsState: MutableState<Boolean>,
    gpsErrorState: MutableState<String?>,
    currentOptions: List<Pair<String, Int>>,
    currentMenuExpandedState: MutableState<Boolean>,
    photoPicker: ManagedActivityResultLauncher<PickVisualMediaRequest, List<@JvmSuppressWildcards Uri>>,
    takeDivePhoto: ManagedActivityResultLauncher<Uri, Boolean>,
    logCameraTargetState: MutableState<Uri?>,
    showSpeciesPickerState: MutableState<Boolean>
) {
    // The section is read once per composition. Any value other than "sites" or "centers",
    // including null, shows the form, and writing addSectionState anywhere below recomposes into
    // the other view.
    val section = addSectionState.value
    if (section == "sites") {
        Column(modifier = Modifier.fillMaxSize()) {
            // The back arrow only clears the section and leaves selectedDiveSiteState as it was,
            // so leaving the picker never drops an earlier choice.
            CenterAlignedTopAppBar(
                title = { androidx.compose.material3.Text("Add dive site from directory") },
                navigationIcon = { IconButton(onClick = { addSectionState.value = null }) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Back") } },
                colors = androidx.compose.material3.TopAppBarDefaults.centerAlignedTopAppBarColors(containerColor = androidx.compose.material3.MaterialTheme.colorScheme.surface)
            )
            // Typing only stores the text in siteSearchState; the rows shown always come from
            // pickerSitesState as the caller supplies it.
            OutlinedTextField(
                value = siteSearchState.value,
                onValueChange = { siteSearchState.value = it },
                label = { androidx.compose.material3.Text("Search by site or country") },
                singleLine = true,
                modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp)
            )
            // While loading, a spinner takes the place of both the error text and the list.
            // weight(1f) lets the spinner fill the height left below the search field.
            if (pickerLoadingState.value) {
                androidx.compose.foundation.layout.Box(
                    modifier = Modifier.fillMaxWidth().weight(1f),
                    contentAlignment = androidx.compose.ui.Alignment.Center
                ) { CircularProgressIndicator() }
            } else {
                // A non-null error does not hide the list: the message is drawn above it and the
                // rows still render.
                val err = pickerErrorState.value
                if (err != null) {
                    androidx.compose.material3.Text(
                        text = err,
                        color = androidx.compose.material3.MaterialTheme.colorScheme.error,
                        style = androidx.compose.material3.MaterialTheme.typography.bodySmall,
                        modifier = Modifier.padding(horizontal = 16.dp)
                    )
                }
                // weight(1f) gives the list the remaining height of the full-screen Column, so it
                // scrolls instead of pushing past the screen edge.
                LazyColumn(
                    modifier = Modifier.fillMaxWidth().weight(1f).padding(horizontal = 8.dp)
                ) {
                    // Keying rows by site.id keeps each row's identity when the list changes.
                    // LazyColumn throws on duplicate keys, so ids must be unique within
                    // pickerSitesState.
                    items(
                        items = pickerSitesState.value,
                        key = { site -> site.id }
                    ) { site ->
                        val sel = selectedDiveSiteState.value?.id == site.id
                        // The supporting line joins locationLabel and maxDepthMeters with " · "
                        // only when both are non-blank. For example, "Red Sea" and "30 m" give
                        // "Red Sea · 30 m", depth alone gives "30 m", and neither gives the
                        // fallback text. Only the radio button's click selects, and that same
                        // click closes the picker.
                        androidx.compose.material3.ListItem(
                            headlineContent = { androidx.compose.material3.Text(site.name, style = androidx.compose.material3.MaterialTheme.typography.titleSmall) },
                            supportingContent = { androidx.compose.material3.Text(buildString { if (!site.locationLabel.isNullOrBlank()) { append(site.locationLabel) }; if (!site.maxDepthMeters.isNullOrBlank()) { if (isNotEmpty()) append(" · "); append(site.maxDepthMeters) } }.ifBlank { "View in map section" }, maxLines = 2) },
                            leadingContent = {
                                androidx.compose.material3.RadioButton(
                                    selected = sel,
                                    onClick = {
                                        selectedDiveSiteState.value = site
                                        addSectionState.value = null
                                    }
                                )
                            }
                        )
                    }
                }
            }
        }
    } else if (section == "centers") {
        // This view matches the sites picker but lists centerRows as passed in, not a state value,
        // so whatever the caller computes from centerSearchState is what appears.
        Column(modifier = Modifier.fillMaxSize()) {
            CenterAlignedTopAppBar(
                title = { androidx.compose.material3.Text("Add dive center from directory") },
                navigationIcon = { IconButton(onClick = { addSectionState.value = null }) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Back") } },
                colors = androidx.compose.material3.TopAppBarDefaults.centerAlignedTopAppBarColors(containerColor = androidx.compose.material3.MaterialTheme.colorScheme.surface)
            )
            // The search text is only written to centerSearchState here; this function does no
            // filtering.
            OutlinedTextField(
                value = centerSearchState.value,
                onValueChange = { centerSearchState.value = it },
                label = { androidx.compose.material3.Text("Search by name, city, country, or region") },
                singleLine = true,
                modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp)
            )
            // The loading flag replaces both the error and the list with a spinner, as in the
            // sites view.
            if (centersLoadingState.value) {
                androidx.compose.foundation.layout.Box(
                    modifier = Modifier.fillMaxWidth().weight(1f),
                    contentAlignment = androidx.compose.ui.Alignment.Center
                ) { CircularProgressIndicator() }
            } else {
                // The error is shown above the list without suppressing the rows.
                val err = centersLoadErrorState.value
                if (err != null) {
                    androidx.compose.material3.Text(
                        text = err,
                        color = androidx.compose.material3.MaterialTheme.colorScheme.error,
                        style = androidx.compose.material3.MaterialTheme.typography.bodySmall,
                        modifier = Modifier.padding(horizontal = 16.dp)
                    )
                }
                // weight(1f) again gives the list the space left under the search field.
                LazyColumn(
                    modifier = Modifier.fillMaxWidth().weight(1f).padding(horizontal = 8.dp)
                ) {
                    // Center ids must be unique within centerRows because they are the LazyColumn
                    // keys.
                    items(
                        items = centerRows,
                        key = { center -> center.id }
                    ) { center ->
                        val sel = selectedDiveCenterState.value?.id == center.id
                        // diveCenterDirectorySupportingLine() builds the second line, and a blank
                        // result falls back to the same map hint used for sites. Selecting writes
                        // the center and closes the picker in one click.
                        androidx.compose.material3.ListItem(
                            headlineContent = { androidx.compose.material3.Text(center.name, style = androidx.compose.material3.MaterialTheme.typography.titleSmall) },
                            supportingContent = { androidx.compose.material3.Text(center.diveCenterDirectorySupportingLine().ifBlank { "View in map section" }, maxLines = 2) },
                            leadingContent = {
                                androidx.compose.material3.RadioButton(
                                    selected = sel,
                                    onClick = {
                                        selectedDiveCenterState.value = center
                                        addSectionState.value = null
                                    }
                                )
                            }
                        )
                    }
                }
            }
        }
    } else {
        // The Cancel and Save row is placed in the Scaffold's topBar slot, so it sits above the
        // form. The form content receives the Scaffold padding, which keeps it from sliding under
        // that bar.
        Scaffold(
            modifier = Modifier.fillMaxSize(),
            containerColor = androidx.compose.material3.MaterialTheme.colorScheme.background,
            topBar = {
                androidx.compose.material3.Surface(
                    shadowElevation = 1.dp,
                    color = androidx.compose.material3.MaterialTheme.colorScheme.surface
                ) {
                    // Each button takes weight(1f), so the two split the row width equally with a
                    // 12 dp gap.
                    Row(
                        modifier = Modifier.fillMaxWidth().navigationBarsPadding().padding(12.dp),
                        horizontalArrangement = androidx.compose.foundation.layout.Arrangement.spacedBy(12.dp)
                    ) {
                        // Cancel calls onDismiss directly and saves nothing.
                        OutlinedButton(onClick = onDismiss, modifier = Modifier.weight(1f)) { androidx.compose.material3.Text("Cancel") }
                        // Save is enabled only by canSave, which the caller computes. The date
                        // becomes the Instant at the start of that day in zone: in a UTC+2 zone,
                        // midnight local is 22:00 UTC on the previous day. Time and location text
                        // are trimmed, and blank turns into null. The measurement fields and notes
                        // go through as raw strings. centerDraft is null when no center is chosen.
                        // tripId is always null, and diveSiteId comes from diveSiteIdForCreate,
                        // not from selectedDiveSiteState. Because onDone is onDismiss, the screen
                        // closes whenever saveLog invokes it.
                        Button(
                            enabled = canSave,
                            onClick = {
                                viewModel.saveLog(
                                    context = context,
                                    diveDate = dateState.value.atStartOfDay(zone).toInstant(),
                                    tripId = null,
                                    diveSiteId = diveSiteIdForCreate,
                                    timeSummary = timeTextState.value.trim().takeIf { s -> s.isNotEmpty() },
                                    locationFreeText = locationFreeState.value.trim().takeIf { s -> s.isNotEmpty() },
                                    centerDraft = selectedDiveCenterState.value?.toDraft(),
                                    duration = durationState.value,
                                    maxDepth = maxDepthState.value,
                                    avgDepth = avgDepthState.value,
                                    temperature = tempState.value,
                                    visibility = visibilityState.value,
                                    currentStrength = currentState.value,
                                    notes = notesState.value,
                                    speciesNames = selectedSpeciesState.value,
                                    publishToFeed = publishToFeedState.value,
                                    photoUris = photosState.value,
                                    onDone = onDismiss
                                )
                            },
                            modifier = Modifier.weight(1f)
                        ) { androidx.compose.material3.Text("Save") }
                    }
                }
            },
            content = { padding ->
                Column(modifier = Modifier.fillMaxSize().padding(padding).navigationBarsPadding().padding(horizontal = 12.dp, vertical = 8.dp)) {
                    Row(
                        verticalAlignment = androidx.compose.ui.Alignment.CenterVertically,
                        horizontalArrangement = androidx.compose.foundation.layout.Arrangement.spacedBy(8.dp)
                    ) {
                        // The date field is read-only with a no-op change handler, so dateDisplay
                        // can't be edited by typing. The edit icon is the only way in.
                        DiveTextField(
                            label = "When is your dive?",
                            value = dateDisplay,
                            onValueChange = {},
                            readOnly = true,
                            modifier = Modifier.weight(1f)
                        )
                        // This only sets showDatePickerState; dateState is not changed here.
                        IconButton(onClick = { showDatePickerState.value = true }) { Icon(Icons.Filled.Edit, contentDescription = "Edit date", tint = androidx.compose.material3.MaterialTheme.colorScheme.primary) }
                    }
                    // The time is free text and is not parsed. It is only trimmed, and set to null
                    // when blank, at save time.
                    DiveTextField(label = "Time (optional)", value = timeTextState.value, onValueChange = { timeTextState.value = it }, hint = "e.g. 9:30 am")
                    Row(
                        verticalAlignment = androidx.compose.ui.Alignment.CenterVertically,
                        horizontalArrangement = androidx.compose.foundation.layout.Arrangement.spacedBy(8.dp)
                    ) {
                        // The location field is multi-line and also receives the device lookup
                        // result, so a lookup overwrites whatever was typed.
                        DiveTextField(
                            label = "Where are you diving?",
                            value = locationFreeState.value,
                            onValueChange = { locationFreeState.value = it },
                            singleLine = false,
                            minLines = 2,
                            modifier = Modifier.weight(1f)
                        )
                        // The button is disabled while a lookup runs, which keeps a second tap
                        // from starting an overlapping coroutine that writes the same states.
                        IconButton(
                            enabled = !resolvingGpsState.value,
                            onClick = {
                                if (hasPreciseLocationPermission(context)) {
                                    // The previous error is cleared first, so a message from an
                                    // earlier attempt does not linger beside a new result.
                                    gpsErrorState.value = null
                                    resolvingGpsState.value = true
                                    // The lookup runs in the caller's coroutineScope, so its
                                    // lifetime follows that scope rather than this composition.
                                    coroutineScope.launch {
                                        try {
                                            // A null summary empties the location field and sets
                                            // an error. A typed location is therefore lost both
                                            // when the lookup finds a name and when it finds none.
                                            val summary = exploreRepo.resolveLocationNameFromDevice(context)
                                            locationFreeState.value = summary ?: ""
                                            if (summary == null) {
                                                gpsErrorState.value = "Could not determine a location name for your position."
                                            }
                                        } catch (e: Exception) {
                                            // An exception without a message falls back to the
                                            // same text used for a null result.
                                            gpsErrorState.value = e.message ?: "Could not determine a location name for your position."
                                        } finally {
                                            // The flag is reset in finally, so the button comes
                                            // back after a success, a null result or an exception
                                            // alike.
                                            resolvingGpsState.value = false
                                        }
                                    }
                                } else {
                                    // Without fine location permission, this click only asks for
                                    // it. No lookup starts here, and the grant result goes to the
                                    // launcher's own callback.
                                    requestLocationPermission.launch(Manifest.permission.ACCESS_FINE_LOCATION)
                                }
                            }
                        ) { Icon(Icons.Filled.MyLocation, contentDescription = "Use current location") }
                    }
                    // The GPS error stays under the location row until the next lookup attempt
                    // clears it.
                    gpsErrorState.value?.let { msg ->
                        androidx.compose.material3.Text(
                            text = msg,
                            color = androidx.compose.material3.MaterialTheme.colorScheme.error,
                            style = androidx.compose.material3.MaterialTheme.typography.bodySmall,
                            modifier = Modifier.padding(top = 2.dp)
                        )
                    }
                    // These buttons swap the form for a picker view. Form values survive because
                    // they live in the caller's states, not in this composition.
                    Row(
                        modifier = Modifier.fillMaxWidth().padding(top = 4.dp),
                        horizontalArrangement = androidx.compose.foundation.layout.Arrangement.spacedBy(8.dp)
                    ) {
                        OutlinedButton(onClick = { addSectionState.value = "sites" }, modifier = Modifier.weight(1f)) { androidx.compose.material3.Text("Choose saved dive site") }
                        OutlinedButton(onClick = { addSectionState.value = "centers" }, modifier = Modifier.weight(1f)) { androidx.compose.material3.Text("Choose dive center") }
                    }
                    // The linked-site label appears only when a site is selected, and tapping it
                    // reopens the sites picker to change the choice.
                    selectedDiveSiteState.value?.let { site ->
                        androidx.compose.material3.Text(
                            "Linked site: ${site.name}",
                            style = androidx.compose.material3.MaterialTheme.typography.bodySmall,
                            color = androidx.compose.material3.MaterialTheme.colorScheme.primary,
                            modifier = Modifier.padding(top = 6.dp).clickable { addSectionState.value = "sites" }
                        )
                    }
                    // The dive center label works the same way and reopens the centers picker.
                    selectedDiveCenterState.value?.let { center ->
                        androidx.compose.material3.Text(
                            "Dive center: ${center.name}",
                            style = androidx.compose.material3.MaterialTheme.typography.bodySmall,
                            color = androidx.compose.material3.MaterialTheme.colorScheme.primary,
                            modifier = Modifier.padding(top = 6.dp).clickable { addSectionState.value = "centers" }
                        )
                    }
                    Spacer(Modifier.height(8.dp))
                    // This is static guidance text with no behavior attached.
                    androidx.compose.material3.Text("Tap a field to open the matching measurement row in Next section.", style = androidx.compose.material3.MaterialTheme.typography.labelSmall, color = androidx.compose.material3.MaterialTheme.colorScheme.onSurfaceVariant)
                }
            }
        )
    }
}
