package com.elronex.app.ui.partner

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/** The level menu's items: picking one stores its api key and closes the menu. */
@Composable
internal fun ColumnScope.LevelMenuItems(
    levelKey: MutableState<String>,
    showLevelMenu: MutableState<Boolean>,
) {
    for (option in levelOptions) {
        DropdownMenuItem(
            text = { LevelOptionItem(option) },
            onClick = {
                levelKey.value = option.api
                showLevelMenu.value = false
            },
        )
    }
}
