/*
 * Draws the filled down-arrow for a section; with no content description, screen readers skip it.
 */
package com.elronex.app.ui.admin

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

@Composable
internal fun SectionExpandIcon() {
    Icon(Icons.Filled.KeyboardArrowDown, contentDescription = null)
}
