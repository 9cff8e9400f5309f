/*
 * Renders the water temperature and visibility text inputs, then a caption and a dropdown for the
 * current level, all reading and writing MutableStates owned by the caller. The dropdown's label
 * is resolved here from currentOptions, whose pairs hold an option key and a string resource id.
 * The expanded flag, options and selected key are passed down to CurrentMenuContent, which shares
 * them with this dropdown box.
 */
package com.elronex.app.ui.logbook

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.elronex.app.R

/** Water temp, visibility and current level fields. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun ColumnScope.CurrentFieldsContent(
    currentOptions: List<Pair<String, Int>>,
    currentState: MutableState<String>,
    tempState: MutableState<String>,
    visibilityState: MutableState<String>,
    currentMenuExpandedState: MutableState<Boolean>,
) {
    // Matches currentState.value against each pair's key and shows that pair's resource string,
    // with the first match winning on duplicate keys; an unmatched or empty key falls back to
    // logbook_current_none.
    val currentSelection = currentOptions
        .firstOrNull { it.first == currentState.value }
        ?.second?.let { stringResource(it) }
        ?: stringResource(R.string.logbook_current_none)

    // Each field writes every edit straight into its state, so the caller sees raw strings with no
    // parsing or validation here.
    LabeledField(
        stringResource(R.string.logbook_water_temp_label),
        tempState.value,
    ) { tempState.value = it }
    LabeledField(
        stringResource(R.string.logbook_visibility_label),
        visibilityState.value,
    ) { visibilityState.value = it }
    Spacer(modifier = Modifier.height(4.dp))
    Text(
        text = stringResource(R.string.logbook_current_label),
        style = MaterialTheme.typography.labelLarge,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
    )
    // The menu box only opens or closes when onExpandedChange writes the requested value back into
    // the shared expanded state.
    ExposedDropdownMenuBox(
        expanded = currentMenuExpandedState.value,
        onExpandedChange = { currentMenuExpandedState.value = it },
    ) {
        // Gets the already resolved label along with the same states, so choosing an option there
        // updates currentState and the label shown here.
        CurrentMenuContent(
            currentSelection = currentSelection,
            currentMenuExpandedState = currentMenuExpandedState,
            currentOptions = currentOptions,
            currentState = currentState,
        )
    }
}
