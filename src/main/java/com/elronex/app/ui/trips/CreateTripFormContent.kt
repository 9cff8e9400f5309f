/*
 * Renders the trip-creation form fields from a CreateTripUiState snapshot and sends every edit
 * back through CreateTripViewModel setters. Data flows one way: each field reads state.value, and
 * each change calls a vm setter rather than writing local state. Two MutableState flags held by
 * the caller control whether the trip-type dropdown and the country suggestion card are open. The
 * tripTypeDaily flag picks between the hotel field and the yacht field. Once a country list is
 * loaded, the country input gets a filtered suggestion card; until then it is a plain text field.
 */
package com.elronex.app.ui.trips

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.elronex.app.R
import com.elronex.app.ui.theme.IosDesign

/**
 * ExposedDropdownMenuBox is experimental Material3 API, so the opt-in is required for this to
 * compile.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun CreateTripFormContent(
    vm: CreateTripViewModel,
    showTripTypeMenu: MutableState<Boolean>,
    state: State<CreateTripUiState>,
    countryMenuExpanded: MutableState<Boolean>,
) {
    // The box only reports expansion requests; the caller-owned showTripTypeMenu flag holds the
    // real open state, and the menu items receive that same flag.
    ExposedDropdownMenuBox(
        expanded = showTripTypeMenu.value,
        onExpandedChange = { showTripTypeMenu.value = it },
    ) {
        CreateTripTypeMenuItems(state = state, showTripTypeMenu = showTripTypeMenu, vm = vm)
    }
    HorizontalDivider(Modifier.padding(vertical = 4.dp))
    // Only one of the two fields is shown, so switching the trip type leaves the hidden label's
    // value in state unchanged.
    if (state.value.tripTypeDaily) {
        OutlinedTextField(
            value = state.value.hotelLabel,
            onValueChange = vm::setHotelLabel,
            label = { Text(stringResource(R.string.trip_create_hotel_label)) },
            singleLine = true,
            modifier = Modifier.fillMaxWidth(),
        )
    } else {
        OutlinedTextField(
            value = state.value.yachtLabel,
            onValueChange = vm::setYachtLabel,
            label = { Text(stringResource(R.string.trip_create_yacht_label)) },
            singleLine = true,
            modifier = Modifier.fillMaxWidth(),
        )
    }
    HorizontalDivider(Modifier.padding(vertical = 4.dp))
    // This notice is outside the countries branch, so it can appear above either the suggestion
    // field or the plain field.
    if (state.value.loadingCountries) {
        Text(
            stringResource(R.string.trip_create_countries_loading),
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
    if (state.value.countries.isNotEmpty()) {
        // Countries matching the typed text, capped to keep the suggestion list small
        val filtered = remember(state.value.country, state.value.countries) {
            // Trimming keeps leading or trailing spaces from excluding every country.
            val q = state.value.country.trim()
            state.value.countries
                .asSequence()
                .filter { q.isEmpty() || it.contains(q, ignoreCase = true) }
                .take(120)
                .toList()
        }
        OutlinedTextField(
            value = state.value.country,
            onValueChange = {
                vm.setCountry(it)
                countryMenuExpanded.value = true
            },
            label = { Text(stringResource(R.string.trip_create_country)) },
            singleLine = true,
            modifier = Modifier.fillMaxWidth(),
        )
        // The card stays hidden when no country matches, even though the flag may still be true.
        if (countryMenuExpanded.value && filtered.isNotEmpty()) {
            Card(
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(max = 220.dp),
                shape = IosDesign.cardCorner,
                colors = CardDefaults.cardColors(
                    containerColor = MaterialTheme.colorScheme.surfaceVariant.copy(
                        alpha = 0.5f
                    )
                ),
            ) {
                CreateTripCountryOptions(
                    filtered = filtered,
                    vm = vm,
                    countryMenuExpanded = countryMenuExpanded
                )
            }
        }
    } else {
        // Without a loaded list, typing only updates the text and never touches
        // countryMenuExpanded.
        OutlinedTextField(
            value = state.value.country,
            onValueChange = vm::setCountry,
            label = { Text(stringResource(R.string.trip_create_country)) },
            singleLine = true,
            modifier = Modifier.fillMaxWidth(),
        )
    }
    HorizontalDivider(Modifier.padding(vertical = 4.dp))
    OutlinedTextField(
        value = state.value.region,
        onValueChange = vm::setRegion,
        label = { Text(stringResource(R.string.trip_create_region)) },
        singleLine = true,
        modifier = Modifier.fillMaxWidth(),
    )
    HorizontalDivider(Modifier.padding(vertical = 4.dp))
    // Dates are kept as raw strings; nothing here parses them, and the placeholder only hints at
    // the expected format.
    OutlinedTextField(
        value = state.value.startDate,
        onValueChange = vm::setStartDate,
        label = { Text(stringResource(R.string.trip_create_start_date)) },
        placeholder = { Text(stringResource(R.string.trip_create_date_placeholder)) },
        singleLine = true,
        modifier = Modifier.fillMaxWidth(),
    )
    HorizontalDivider(Modifier.padding(vertical = 4.dp))
    OutlinedTextField(
        value = state.value.endDate,
        onValueChange = vm::setEndDate,
        label = { Text(stringResource(R.string.trip_create_end_date)) },
        placeholder = { Text(stringResource(R.string.trip_create_date_placeholder)) },
        singleLine = true,
        modifier = Modifier.fillMaxWidth(),
    )
}
