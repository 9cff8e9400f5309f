/*
 * Shows one dropdown entry for each system in availableSystems that the course does not have yet.
 * Choosing an entry adds it to the shared trainingSystems state and closes the menu by setting
 * systemMenuExpanded to false.
 */
package com.elronex.app.ui.partner

import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/**
 * System menu items content for [PartnerCourseEditorRoute].
 */
internal class SystemMenuItemsContent(
    private val trainingSystems: MutableState<List<String>>,
    private val systemMenuExpanded: MutableState<Boolean>,
) {
    @Composable
    fun Content() {
        // Only offer systems that are not on the course yet
        val remainingSystems = availableSystems.filter { it !in trainingSystems.value }
        for (system in remainingSystems) {
            // Appending creates a new list, so the state write causes recomposition, and on the
            // next pass the chosen system no longer appears in remainingSystems.
            DropdownMenuItem(
                text = { Text(text = system) },
                onClick = {
                    trainingSystems.value = trainingSystems.value + system
                    systemMenuExpanded.value = false
                },
            )
        }
    }
}
