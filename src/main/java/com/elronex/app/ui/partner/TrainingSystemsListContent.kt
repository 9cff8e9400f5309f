/*
 * Lists the course's current training systems, each with a Remove button, followed by the picker
 * for adding more. Removing a system filters it out of trainingSystems and produces a new list.
 * The state change then recomposes both this list and the picker, which reads the same state to
 * decide what is left to add. All three MutableState holders are passed unchanged to
 * SystemPickerAnchorContent.
 */
package com.elronex.app.ui.partner

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Training systems list content for [PartnerCourseEditorRoute].
 */
@OptIn(ExperimentalMaterial3Api::class)
internal class TrainingSystemsListContent(
    private val trainingSystems: MutableState<List<String>>,
    private val systemMenuExpanded: MutableState<Boolean>,
    private val selectedSystemToAdd: MutableState<String>,
) {
    @Composable
    fun Content() {
        for (system in trainingSystems.value) {
            Row(
                modifier = Modifier.fillMaxWidth().padding(vertical = 6.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(text = system, style = MaterialTheme.typography.bodyLarge)
                // Filtering by value removes every equal entry, so a duplicated system would
                // disappear in a single tap.
                TextButton(
                    onClick = { trainingSystems.value = trainingSystems.value.filter { it != system } },
                ) {
                    Text(text = "Remove")
                }
            }
        }
        // onExpandedChange lets the box toggle expansion itself, in addition to the anchor's own
        // click handler.
        ExposedDropdownMenuBox(
            expanded = systemMenuExpanded.value,
            onExpandedChange = { systemMenuExpanded.value = it },
        ) {
            SystemPickerAnchorContent(trainingSystems, selectedSystemToAdd, systemMenuExpanded).Content(this)
        }
    }
}
