/*
 * Renders the course level as a read-only field plus a menu of levelOptions, driven by two
 * MutableState holders the caller owns: levelKey for the choice, showLevelMenu for whether the
 * menu is open.
 */
package com.elronex.app.ui.partner

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBoxScope
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.elronex.app.R

/** The course level field of [PartnerCourseEditorRoute] and its menu. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun ExposedDropdownMenuBoxScope.LevelDropdownContent(
    levelKey: MutableState<String>,
    showLevelMenu: MutableState<Boolean>,
) {
    // Falls back to the basic level label when the stored key matches no option
    val currentLabel =
        levelOptions.find { it.api == levelKey.value }?.labelRes
            ?: R.string.partner_courses_level_basic
    // With readOnly and a no-op onValueChange, only the menu items change the level; menuAnchor
    // positions the menu under this field.
    OutlinedTextField(
        value = stringResource(currentLabel),
        onValueChange = {},
        modifier = Modifier.fillMaxWidth().menuAnchor(),
        readOnly = true,
        label = { Text(stringResource(R.string.partner_courses_field_level)) },
        trailingIcon = { LevelTrailingIcon(showLevelMenu) },
    )
    // Dismissing just closes the menu and leaves levelKey unchanged.
    ExposedDropdownMenu(
        expanded = showLevelMenu.value,
        onDismissRequest = { showLevelMenu.value = false },
    ) {
        // A pick writes levelKey, which recomposes the field's label above.
        LevelMenuItems(levelKey, showLevelMenu)
    }
}
