/*
 * Renders the editable list of course modules held in shared state, one row per module showing its
 * title, a localized type label and its hours, with up and down buttons that reorder the list.
 * Each reorder copies the current list, swaps two neighbours and assigns the copy back to
 * `modules`, which makes every row recompose with new indexes. The trailing button resets the
 * title, type and hours drafts to fixed defaults before setting the dialog flag, so a module
 * dialog opens with fresh values rather than the previous entry's.
 */
package com.elronex.app.ui.partner

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.elronex.app.R
import com.elronex.app.data.remote.dto.CourseModuleWriteDto

@Composable
fun PartnerCourseModuleListContent(
    modules: MutableState<List<CourseModuleWriteDto>>,
    moduleTitleDraft: MutableState<String>,
    moduleTypeKey: MutableState<String>,
    moduleHours: MutableState<Int>,
    showModuleDialog: MutableState<Boolean>,
) {
    modules.value.forEachIndexed { index, mod ->
        val typeLabel = moduleTypeOptions.firstOrNull { it.first == mod.moduleType }?.second
            ?: R.string.partner_courses_module_type_theory
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 0.dp, vertical = 6.dp)
                .clickable(onClick = {}),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top,
        ) {
            Column(
                modifier = Modifier.weight(1f),
                Arrangement.Top,
                Alignment.Start,
            ) {
                Text(
                    text = mod.title,
                    fontWeight = FontWeight.SemiBold,
                )
                // The hour count is appended with a literal "h", so a module with duration 2 shows
                // the type label followed by " · 2h".
                Text(
                    text = "${stringResource(typeLabel)} · ${mod.duration}h",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top,
            ) {
                IconButton(
                    onClick = {
                        // Swap with the previous module
                        if (index > 0) {
                            // A new list is built and assigned because changing the existing list
                            // in place would leave the state holding the same object, so no
                            // recomposition would be triggered.
                            val copy = modules.value.toMutableList()
                            // Example: with [A, B, C] and index 2, the copy becomes [A, C, B].
                            val m = copy[index - 1]
                            copy[index - 1] = copy[index]
                            copy[index] = m
                            modules.value = copy
                        }
                    },
                    enabled = index > 0,
                ) {
                    Icon(Icons.Filled.KeyboardArrowUp, contentDescription = null)
                }
                IconButton(
                    onClick = {
                        // Swap with the next module
                        if (index < modules.value.lastIndex) {
                            // Example: with [A, B, C] and index 0, the copy becomes [B, A, C]. The
                            // guard reads the list at click time, so it still holds if the list
                            // changed after this row was drawn.
                            val copy = modules.value.toMutableList()
                            val m = copy[index + 1]
                            copy[index + 1] = copy[index]
                            copy[index] = m
                            modules.value = copy
                        }
                    },
                    enabled = index < modules.value.lastIndex,
                ) {
                    Icon(Icons.Filled.KeyboardArrowDown, contentDescription = null)
                }
            }
        }
        // Dividers go only between rows, so there is none after the last row, and an empty list
        // shows just the add button.
        if (index < modules.value.lastIndex) {
            HorizontalDivider()
        }
    }
    TextButton(
        onClick = {
            moduleTitleDraft.value = ""
            moduleTypeKey.value = "theory"
            moduleHours.value = 1
            showModuleDialog.value = true
        },
    ) {
        Text(stringResource(R.string.partner_courses_add_module))
    }
}
