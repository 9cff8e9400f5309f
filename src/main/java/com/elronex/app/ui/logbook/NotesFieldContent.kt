/*
 * Draws a multi-line outlined text field bound to a notes state owned by the caller, so the form
 * reads the text straight from that state.
 */
package com.elronex.app.ui.logbook

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.elronex.app.R

/**
 * Free-text notes field of the add-dive-log form.
 */
@Composable
internal fun ColumnScope.NotesFieldContent(
    notes: MutableState<String>,
) {
    // Each edit writes the whole new text back into notes, and the height stays between 100 and
    // 200 dp.
    OutlinedTextField(
        value = notes.value,
        onValueChange = { notes.value = it },
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = 100.dp, max = 200.dp),
        label = { Text(stringResource(R.string.logbook_notes_label)) },
        minLines = 3,
    )
}
