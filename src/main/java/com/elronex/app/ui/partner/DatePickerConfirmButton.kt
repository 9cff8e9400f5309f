/*
 * Implements a composable function type so the button can fill a `@Composable () -> Unit` slot,
 * such as a date picker's confirm button. The caller owns the picker state and the two mutable
 * states that the click handler writes to.
 */
package com.elronex.app.ui.partner

import androidx.compose.material3.DatePickerState
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource

/** Confirm button of the date picker: stores the picked date and closes the picker. */
@OptIn(ExperimentalMaterial3Api::class)
internal class DatePickerConfirmButton(
    private val pickerState: DatePickerState,
    private val selectedMillis: MutableLongState,
    private val showPicker: MutableState<Boolean>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // If no date is selected, selectedMillis keeps its previous value, but the picker is still
        // closed.
        TextButton(
            onClick = {
                pickerState.selectedDateMillis?.let { selectedMillis.longValue = it }
                showPicker.value = false
            },
        ) { Text(stringResource(android.R.string.ok)) }
    }
}
