/*
 * Draws the filled up-arrow for a section, leaving the content description null so it is
 * decorative.
 */
package com.elronex.app.ui.admin

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

@Composable
internal fun SectionCollapseIcon() {
    Icon(Icons.Filled.KeyboardArrowUp, contentDescription = null)
}
