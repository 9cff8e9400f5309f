/*
 * Draws the date, time, free-text location and dive center/site part of the add-dive-log form as
 * column content. Every value lives in MutableState holders owned by the caller. This code reads
 * them to draw and writes them from taps and edits. The GPS button goes through
 * onLocationButtonClick, which either requests location permission or passes setters for the busy
 * flag, error and selected site to applyNearestDiveSiteFromGps. The center and site rows only
 * write a section key ("centers" or "sites") into addSectionState, leaving the actual choice to
 * whatever observes that state.
 */
package com.elronex.app.ui.logbook

import android.Manifest
import android.content.Context
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DateRange
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.elronex.app.R
import com.elronex.app.data.ExploreRepository
import com.elronex.app.data.remote.dto.ExploreDiveSite
import com.elronex.app.util.DiveLogLocationHelper
import java.time.LocalDate
import java.time.LocalTime
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.CoroutineScope

@Composable
internal fun ColumnScope.AddDiveLogFormCardContent(
    timeFormatter: DateTimeFormatter,
    dateDisplay: String,
    showDatePickerState: MutableState<Boolean>,
    dateState: MutableState<LocalDate>,
    timeTextState: MutableState<String>,
    locationFreeState: MutableState<String>,
    context: Context,
    requestLocationPermission: ManagedActivityResultLauncher<String, Boolean>,
    exploreRepo: ExploreRepository,
    coroutineScope: CoroutineScope,
    resolvingGpsState: MutableState<Boolean>,
    gpsErrorState: MutableState<String?>,
    selectedDiveSiteState: MutableState<ExploreDiveSite?>,
    selectedDiveCenterState: MutableState<ExploreDiveSite?>,
    addSectionState: MutableState<String?>
) {
    Text(
        text = stringResource(R.string.logbook_date_label),
        style = MaterialTheme.typography.labelLarge,
        color = MaterialTheme.colorScheme.onSurfaceVariant
    )
    // weight(1f) on the date text takes the leftover width, so the calendar button sits at the far
    // right.
    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.SpaceBetween) {
        Text(text = dateDisplay, style = MaterialTheme.typography.bodyLarge, modifier = Modifier.weight(1f))
        // Only raises the flag; showing and closing the picker is up to the caller that reads
        // showDatePickerState.
        IconButton(onClick = { showDatePickerState.value = true }) {
            Icon(imageVector = Icons.Default.DateRange, contentDescription = null)
        }
    }
    // Writes only dateState; the shown label comes from dateDisplay, so it changes only when the
    // caller derives a new string from the updated date.
    TextButton(onClick = { dateState.value = LocalDate.now() }) {
        Text(text = stringResource(R.string.logbook_today))
    }
    Spacer(modifier = Modifier.height(6.dp))
    // Time is kept as raw text with no parsing or checking here, so any string, including an empty
    // one, is stored as typed.
    OutlinedTextField(
        value = timeTextState.value,
        onValueChange = { timeTextState.value = it },
        modifier = Modifier.fillMaxWidth(),
        label = {
            Text(text = stringResource(R.string.logbook_time_label))
        },
        singleLine = true
    )
    // Uses the caller's formatter, so the filled text matches whatever pattern the caller set, for
    // example 14:05 with an "HH:mm" pattern.
    TextButton(onClick = { timeTextState.value = timeFormatter.format(LocalTime.now()) }) {
        Text(text = stringResource(R.string.logbook_use_current_time))
    }
    Spacer(modifier = Modifier.height(4.dp))
    OutlinedTextField(
        value = locationFreeState.value,
        onValueChange = { locationFreeState.value = it },
        modifier = Modifier.fillMaxWidth(),
        label = {
            Text(text = stringResource(R.string.logbook_location_free_label))
        }
    )
    Spacer(modifier = Modifier.height(4.dp))
    Row(verticalAlignment = Alignment.CenterVertically) {
        // Disabled while resolvingGpsState is true, so a second tap cannot start another lookup
        // while one is still running.
        OutlinedButton(
            onClick = {
                onLocationButtonClick(context, requestLocationPermission, exploreRepo, coroutineScope, resolvingGpsState, gpsErrorState, selectedDiveSiteState)
            },
            enabled = !resolvingGpsState.value
        ) {
            Text(text = stringResource(R.string.logbook_fill_dive_site_from_gps))
        }
        // The spinner appears only while the lookup flag is true and disappears once the lookup
        // code sets it back to false.
        if (resolvingGpsState.value) {
            Spacer(modifier = Modifier.width(8.dp))
            CircularProgressIndicator(modifier = Modifier.size(20.dp), strokeWidth = 2.dp)
        }
    }
    // Nothing is drawn when the error is null; setting it back to null hides the message.
    gpsErrorState.value?.let { e ->
        Text(text = e, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.error)
    }
    Spacer(modifier = Modifier.height(4.dp))
    // Gets the label, the selected center's name (null when none is chosen) and a tap action that
    // only sets the section key.
    LogbookSelectRow(
        stringResource(R.string.logbook_dive_center_label),
        selectedDiveCenterState.value?.name,
        { addSectionState.value = "centers" }
    )
    Spacer(modifier = Modifier.height(4.dp))
    LogbookSelectRow(
        stringResource(R.string.logbook_dive_site_row_label),
        selectedDiveSiteState.value?.name,
        { addSectionState.value = "sites" }
    )
    // Only the dive site gets a clear button; a selected center has no clear action here.
    if (selectedDiveSiteState.value != null) {
        TextButton(onClick = { selectedDiveSiteState.value = null }) {
            Text(text = stringResource(R.string.logbook_dive_site_clear))
        }
    }
}

// Asks for the location permission if it is missing, otherwise picks the nearest dive site from the current GPS position.
private fun onLocationButtonClick(
    context: Context,
    requestLocationPermission: ManagedActivityResultLauncher<String, Boolean>,
    exploreRepo: ExploreRepository,
    coroutineScope: CoroutineScope,
    resolvingGpsState: MutableState<Boolean>,
    gpsErrorState: MutableState<String?>,
    selectedDiveSiteState: MutableState<ExploreDiveSite?>
) {
    // When permission is missing, this tap only launches the request and does not start a lookup;
    // what happens after the user answers depends on the launcher's result callback.
    if (!DiveLogLocationHelper.hasLocationPermission(context)) {
        requestLocationPermission.launch(Manifest.permission.ACCESS_FINE_LOCATION)
    } else {
        // Passes setter lambdas instead of the state holders, so the lookup can change the busy
        // flag, error and selected site but cannot read them.
        applyNearestDiveSiteFromGps(
            context,
            exploreRepo,
            coroutineScope,
            { v -> resolvingGpsState.value = v },
            { v -> gpsErrorState.value = v },
            { v -> selectedDiveSiteState.value = v }
        )
    }
}
