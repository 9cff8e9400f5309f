/*
 * The Logbook tab. LogbookRoute gets the LogbookViewModel, collects its state, and shows one of
 * two views. While the saveable adding flag is set, the add-dive-log host replaces the whole tab.
 * Otherwise it shows a scaffold with a sort menu, pull-to-refresh, the list content and an empty
 * placeholder. Sorting happens during composition, from the state's logs, on every recomposition.
 * A tapped log lands in selectedLog, which opens DiveLogDetailDialog until it is dismissed.
 * ErrorBanner, LogbookHeader and DiveLogCard are the pieces the list content uses.
 */
package com.elronex.app.ui.logbook

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Sort
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.elronex.app.AppGraph
import com.elronex.app.R
import com.elronex.app.data.remote.dto.DiveLogDto
import com.elronex.app.data.remote.dto.LogbookSummaryDto
import com.elronex.app.ui.theme.IosDesign

/**
 * label is a string resource id shown as the menu item's text.
 */
private enum class LogSort(val label: Int) {
    NEWEST(R.string.logbook_sort_newest_first),
    OLDEST(R.string.logbook_sort_oldest_first),
    DEPTH(R.string.logbook_sort_by_depth),
    DURATION(R.string.logbook_sort_by_duration),
    ALPHABETICAL(R.string.logbook_sort_alphabetical),
}

/**
 * Concatenates the date and the time as text. A log with no time ends in a trailing space, so
 * display code trims it. Because sorting compares strings, on the same date "D " is a prefix of "D
 * 09:00" and sorts before it.
 */
private fun DiveLogDto.whenKey() = date + " " + time.orEmpty()

/**
 * Blank names are skipped, not just nulls. The order is location name, then dive center name, then
 * the generic fallback string.
 */
@Composable
private fun DiveLogDto.title(): String =
    locationName?.takeIf { it.isNotBlank() } ?: diveCenterName?.takeIf { it.isNotBlank() }
        ?: stringResource(R.string.logbook_dive_log_fallback)

/** The Logbook tab: the user's logs with their summary, a log's detail, sorting, and the add-dive-log form. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun LogbookRoute(graph: AppGraph) {
    // The factory passes the graph in. viewModel() reuses one instance per owner, so init's first
    // refresh does not repeat on recomposition.
    val vm: LogbookViewModel = viewModel(factory = LogbookViewModel.factory(graph))
    val state = vm.state.collectAsState()
    // While adding, the early return keeps the rest of this function out of composition. The plain
    // remember state below is therefore dropped and starts fresh when the list returns.
    var adding by rememberSaveable { mutableStateOf(false) }
    if (adding) {
        AddDiveLogHost(graph, vm, onDismiss = { adding = false })
        return
    }
    val selectedLog = remember { mutableStateOf<DiveLogDto?>(null) }
    // The enum is Serializable, so rememberSaveable can keep the chosen sort across configuration
    // changes.
    var sort by rememberSaveable { mutableStateOf(LogSort.NEWEST) }
    var sortMenu by remember { mutableStateOf(false) }
    val logs = state.value.logs
    // The sorted* functions are stable, so ties keep the server's order. A missing depth or
    // duration counts as 0, which puts it last when sorting descending. For the alphabetical sort,
    // a null location falls back to the center name, and if both are null the log sorts as an
    // empty string, which comes first.
    val displayed = when (sort) {
        LogSort.NEWEST -> logs.sortedByDescending { it.whenKey() }
        LogSort.OLDEST -> logs.sortedBy { it.whenKey() }
        LogSort.DEPTH -> logs.sortedByDescending { it.maxDepth ?: 0.0 }
        LogSort.DURATION -> logs.sortedByDescending { it.durationMin ?: 0 }
        LogSort.ALPHABETICAL -> logs.sortedBy { (it.locationName ?: it.diveCenterName).orEmpty().lowercase() }
    }
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.nav_logbook)) },
                actions = {
                    Box {
                        IconButton(onClick = { sortMenu = true }) {
                            Icon(Icons.AutoMirrored.Filled.Sort, contentDescription = stringResource(R.string.logbook_sort_menu))
                        }
                        DropdownMenu(expanded = sortMenu, onDismissRequest = { sortMenu = false }) {
                            // Lists every sort in declaration order. A tap sets the sort and
                            // closes the menu in one handler.
                            LogSort.entries.forEach { s ->
                                DropdownMenuItem(text = { Text(stringResource(s.label)) }, onClick = { sort = s; sortMenu = false })
                            }
                        }
                    }
                    IconButton(onClick = { adding = true }) {
                        Icon(Icons.Filled.Add, contentDescription = stringResource(R.string.logbook_add_dive_log))
                    }
                },
            )
        },
    ) { pad ->
        PullToRefreshBox(
            isRefreshing = state.value.loading,
            onRefresh = { vm.refresh() },
            modifier = Modifier.padding(pad),
        ) {
            // The content is built from state, the sorted list and the selection holder, then run
            // in this box's scope.
            LogbookRouteContent(state, displayed, selectedLog)(this)
            // The placeholder appears only when there are no logs, nothing is loading and no error
            // is set. An error therefore hides it even when the list is empty.
            if (logs.isEmpty() && !state.value.loading && state.value.error == null) {
                Column(
                    Modifier.align(Alignment.Center).padding(IosDesign.screenPadding),
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    Text(stringResource(R.string.logbook_no_dives_title), style = MaterialTheme.typography.titleMedium)
                    Text(stringResource(R.string.logbook_no_dives_subtitle), color = MaterialTheme.colorScheme.onSurfaceVariant)
                    // Sets the same flag as the top-bar add button, switching the tab to the form.
                    Button(onClick = { adding = true }) { Text(stringResource(R.string.logbook_add_first_dive)) }
                }
            }
        }
    }
    // The dialog sits outside the scaffold and is driven only by selectedLog; dismissing it clears
    // the selection.
    selectedLog.value?.let { log -> DiveLogDetailDialog(log) { selectedLog.value = null } }
}

@Composable
internal fun ErrorBanner(message: String, errorStatus: Int?) {
    // Appends the HTTP status in parentheses when one is known, e.g. message "Not found" with 404
    // shows "Not found (404)".
    Card(
        Modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.errorContainer),
    ) {
        Text(
            if (errorStatus != null) "$message ($errorStatus)" else message,
            color = MaterialTheme.colorScheme.onErrorContainer,
            modifier = Modifier.padding(12.dp),
        )
    }
}

@Composable
internal fun LogbookHeader(summary: LogbookSummaryDto?, totalLogs: Int, isOffline: Boolean, offlineAgeLabel: String?) {
    Card(Modifier.fillMaxWidth(), shape = IosDesign.cardCorner) {
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            // A missing summary counts as 0 minutes. Example: 135 minutes passes 2 and 15 to the
            // hours-minutes string.
            val minutes = summary?.totalMinutes ?: 0
            // The server's dive total wins; the count of loaded logs is used only when the summary
            // or its total is missing.
            Text(stringResource(R.string.logbook_total_dives) + ": " + (summary?.totalDives ?: totalLogs), fontWeight = FontWeight.SemiBold)
            Text(stringResource(R.string.logbook_total_time) + ": " + stringResource(R.string.stats_bottom_time_h_m, minutes / 60, minutes % 60))
            // An offline state without an age label shows the label with an empty age.
            if (isOffline) {
                Text(
                    stringResource(R.string.logbook_offline_label, offlineAgeLabel.orEmpty()),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.error,
                )
            }
        }
    }
}

@Composable
internal fun DiveLogCard(log: DiveLogDto, onClick: () -> Unit) {
    Card(onClick = onClick, modifier = Modifier.fillMaxWidth(), shape = IosDesign.cardCorner) {
        Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(2.dp)) {
            Text(log.title(), fontWeight = FontWeight.SemiBold)
            // trim drops the trailing space that whenKey leaves when a log has no time.
            Text(log.whenKey().trim(), style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
            // Only values that are present are joined with " · "; with neither depth nor duration,
            // the line is an empty Text.
            Text(
                listOfNotNull(
                    log.maxDepth?.let { stringResource(R.string.logbook_max_depth_value, it) },
                    log.durationMin?.let { stringResource(R.string.logbook_duration_value, it) },
                ).joinToString(" · "),
                style = MaterialTheme.typography.bodyMedium,
            )
        }
    }
}

/** Every field of one log. */
@Composable
private fun DiveLogDetailDialog(log: DiveLogDto, onDismiss: () -> Unit) {
    // listOfNotNull drops each field that is absent. The date line is always present. Species and
    // photos appear only when their lists are non-empty, and notes are shown raw with no prefix.
    val lines = listOfNotNull(
        stringResource(R.string.logbook_date) + ": " + log.whenKey().trim(),
        log.diveCenterName?.let { stringResource(R.string.logbook_dive_center_line_prefix) + ": " + it },
        log.maxDepth?.let { stringResource(R.string.logbook_max_depth_value, it) },
        log.avgDepth?.let { stringResource(R.string.logbook_avg_depth_value, it) },
        log.durationMin?.let { stringResource(R.string.logbook_duration_value, it) },
        log.waterTemp?.let { stringResource(R.string.logbook_water_temp_value, it) },
        log.visibility?.let { stringResource(R.string.logbook_visibility_value, it) },
        log.currentStrength?.let { stringResource(R.string.logbook_current_label) + ": " + it },
        log.diveType?.let { stringResource(R.string.logbook_dive_type_label) + ": " + it },
        log.species?.takeIf { it.isNotEmpty() }?.let { stringResource(R.string.logbook_fish_species_notes_prefix) + ": " + it.joinToString(", ") },
        log.photos?.takeIf { it.isNotEmpty() }?.let { stringResource(R.string.logbook_add_photos_count, it.size) },
        log.notes,
    )
    // Tapping outside and the close button both call onDismiss, which clears the selection in the
    // caller.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(log.title()) },
        text = { Column(verticalArrangement = Arrangement.spacedBy(4.dp)) { lines.forEach { Text(it) } } },
        confirmButton = { TextButton(onClick = onDismiss) { Text(stringResource(R.string.common_close)) } },
    )
}
