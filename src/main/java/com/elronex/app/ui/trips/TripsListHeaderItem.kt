/*
 * Builds the header of the trips list: a search field, a horizontally scrolling row of filter
 * chips and a line of trip counts. The query and filter are MutableState objects owned by the
 * caller, so typing or tapping a chip writes straight into that state, and anything reading it
 * sees the change. TripsListSearchFilters wraps the counts and states in a TripsListHeaderItem and
 * calls Content with its own LazyItemScope, and Content never reads that scope. The counts are
 * shown as given and are not computed here.
 */
package com.elronex.app.ui.trips

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.elronex.app.R

/** Search field, filter chips, and KPI. */
private class TripsListHeaderItem(
    private val totalTrips: Int,
    private val openTrips: Int,
    private val fullTrips: Int,
    private val query: MutableState<String>,
    private val filter: MutableState<TripsListFilter>,
) {
    @Composable
    fun Content(scope: LazyItemScope) {
        // The field is controlled: it shows query.value, and every keystroke replaces that value,
        // so the state is the only source of the text.
        OutlinedTextField(
            value = query.value,
            onValueChange = { query.value = it },
            modifier = Modifier.fillMaxWidth(),
            label = { Text(stringResource(R.string.trip_list_search_label)) },
            singleLine = true,
        )
        // Five chips in a row can be wider than the screen, so the row scrolls sideways, and
        // rememberScrollState keeps the scroll offset across recompositions.
        Row(
            modifier =
            Modifier
                .fillMaxWidth()
                .padding(top = 8.dp)
                .horizontalScroll(rememberScrollState()),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // The chips act as a single choice. Each chip is selected only when filter equals its
            // value, and tapping it sets filter to that value, so tapping the chip that is already
            // selected leaves it selected.
            FilterChip(
                selected = filter.value == TripsListFilter.ALL,
                onClick = { filter.value = TripsListFilter.ALL },
                label = { Text(stringResource(R.string.trip_list_filter_all)) },
            )
            FilterChip(
                selected = filter.value == TripsListFilter.UPCOMING,
                onClick = { filter.value = TripsListFilter.UPCOMING },
                label = { Text(stringResource(R.string.trip_list_filter_upcoming)) },
            )
            FilterChip(
                selected = filter.value == TripsListFilter.FULL,
                onClick = { filter.value = TripsListFilter.FULL },
                label = { Text(stringResource(R.string.trip_list_filter_full)) },
            )
            // The daily and safari chips reuse the labels from trip creation.
            FilterChip(
                selected = filter.value == TripsListFilter.DAILY,
                onClick = { filter.value = TripsListFilter.DAILY },
                label = { Text(stringResource(R.string.trip_create_type_daily)) },
            )
            FilterChip(
                selected = filter.value == TripsListFilter.SAFARI,
                onClick = { filter.value = TripsListFilter.SAFARI },
                label = { Text(stringResource(R.string.trip_create_type_safari)) },
            )
        }
        Spacer(Modifier.height(8.dp))
        // The three counts fill the format arguments of trip_list_kpi_line in this order: total,
        // open, full.
        val kpi =
            stringResource(
                R.string.trip_list_kpi_line,
                totalTrips,
                openTrips,
                fullTrips,
            )
        Text(
            text = kpi,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall,
        )
        Spacer(Modifier.height(4.dp))
    }
}

/** The search field, filter chips and KPI line heading the trips list. */
@Composable
internal fun LazyItemScope.TripsListSearchFilters(
    totalTrips: Int,
    openTrips: Int,
    fullTrips: Int,
    query: MutableState<String>,
    filter: MutableState<TripsListFilter>,
) = TripsListHeaderItem(totalTrips, openTrips, fullTrips, query, filter).Content(this)
