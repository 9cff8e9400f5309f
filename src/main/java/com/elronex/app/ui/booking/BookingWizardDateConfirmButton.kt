package com.elronex.app.ui.booking

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.DatePickerState
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/** Confirm button of the date picker: stores the picked date, if any, and closes the picker. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun BookingWizardDateConfirmButton(
    dateState: DatePickerState,
    vm: BookingWizardViewModel,
    showDatePicker: MutableState<Boolean>,
    content: @Composable RowScope.() -> Unit,
) {
    // With no date selected, selectedDateMillis is null and the view model keeps its previous
    // date, but the picker closes either way, so confirming without a choice acts like dismissing.
    TextButton(
        onClick = {
            dateState.selectedDateMillis?.let { vm.setDateMillis(it) }
            showDatePicker.value = false
        },
        content = content,
    )
}
