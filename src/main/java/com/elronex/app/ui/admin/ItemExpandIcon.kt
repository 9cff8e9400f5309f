/*
 * Draws the filled down-arrow icon with no content description, so it carries no spoken label.
 */
package com.elronex.app.ui.admin

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

@Composable
internal fun ItemExpandIcon() {
    Icon(Icons.Filled.KeyboardArrowDown, contentDescription = null)
}
