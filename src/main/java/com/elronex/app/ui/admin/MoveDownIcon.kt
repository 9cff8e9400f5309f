/*
 * Draws the filled down-arrow, the same glyph as the expand icons, with no content description.
 */
package com.elronex.app.ui.admin

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

@Composable
internal fun MoveDownIcon() {
    Icon(Icons.Filled.KeyboardArrowDown, contentDescription = null)
}
