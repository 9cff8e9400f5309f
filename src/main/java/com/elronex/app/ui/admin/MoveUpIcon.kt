/*
 * Draws the filled up-arrow, the same glyph as the collapse icons, without any content
 * description.
 */
package com.elronex.app.ui.admin

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

@Composable
internal fun MoveUpIcon() {
    Icon(Icons.Filled.KeyboardArrowUp, contentDescription = null)
}
