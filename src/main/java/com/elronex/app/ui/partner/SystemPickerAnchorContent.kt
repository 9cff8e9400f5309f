/*
 * Draws the read-only text field that anchors the system picker, with the exposed dropdown under
 * it, inside an ExposedDropdownMenuBox scope that the caller passes in. Tapping the field sets
 * systemMenuExpanded and dismissing the menu clears it. The menu body comes from
 * SystemMenuItemsContent, which uses the same trainingSystems and expansion state objects.
 */
package com.elronex.app.ui.partner

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBoxScope
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.elronex.app.R

/**
 * System picker anchor content for [PartnerCourseEditorRoute].
 */
@OptIn(ExperimentalMaterial3Api::class)
internal class SystemPickerAnchorContent(
    private val trainingSystems: MutableState<List<String>>,
    private val selectedSystemToAdd: MutableState<String>,
    private val systemMenuExpanded: MutableState<Boolean>,
) {
    @Composable
    fun Content(scope: ExposedDropdownMenuBoxScope) {
        // The with(scope) block is needed because menuAnchor and ExposedDropdownMenu are members
        // of ExposedDropdownMenuBoxScope.
        with(scope) {
            // This is null once every entry of availableSystems is already on the course. For
            // example, if there are two systems and both have been added, the click handler below
            // leaves the menu closed.
            val nextAvailableSystem = availableSystems.firstOrNull { it !in trainingSystems.value }
            // This class reads selectedSystemToAdd but never writes it. While it is empty, the
            // field shows the localized add prompt.
            val addSystemLabel = if (selectedSystemToAdd.value.isNotEmpty()) {
                selectedSystemToAdd.value
            } else {
                stringResource(R.string.partner_courses_add_training_system)
            }
            // onValueChange ignores any input, and readOnly is set, so the field acts only as a
            // tap target that shows a label.
            OutlinedTextField(
                value = addSystemLabel,
                onValueChange = { },
                modifier = Modifier.fillMaxWidth().menuAnchor().clickable {
                    // Open the menu only while there is still a system left to add
                    if (nextAvailableSystem != null) {
                        systemMenuExpanded.value = true
                    }
                },
                readOnly = true,
                label = { Text(text = stringResource(R.string.partner_courses_training_systems)) },
                trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = systemMenuExpanded.value) },
            )
            ExposedDropdownMenu(
                expanded = systemMenuExpanded.value,
                onDismissRequest = { systemMenuExpanded.value = false },
            ) {
                SystemMenuItemsContent(trainingSystems, systemMenuExpanded).Content()
            }
        }
    }
}
