/*
 * Builds the species entry of the form from two states owned by the caller. The selected names
 * drive the row's value text and a list below it, and a tap on the row only raises the picker flag
 * for the caller to act on.
 */
package com.elronex.app.ui.logbook

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource
import com.elronex.app.R

/**
 * Fish species row of the add-dive-log form: opens the species picker and lists the current selection.
 */
@Composable
internal fun ColumnScope.SpeciesRowContent(
    selectedSpecies: MutableState<List<String>>,
    showSpeciesPicker: MutableState<Boolean>,
) {
    val speciesLabel: String = stringResource(R.string.logbook_select_fish_species)
    // An empty selection gives null, so the row shows no value; otherwise the size fills the count
    // string, so three names give 3.
    val speciesValue: String? =
        if (selectedSpecies.value.isEmpty()) null else stringResource(
            R.string.logbook_selected_fish_species_count,
            selectedSpecies.value.size
        )
    LogbookSelectRow(speciesLabel, speciesValue, { showSpeciesPicker.value = true })
    // Names are joined with a comma and a space, so two names read "A, B".
    if (selectedSpecies.value.isNotEmpty()) {
        Text(
            text = selectedSpecies.value.joinToString(", "),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall,
        )
    }
}
