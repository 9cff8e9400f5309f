/*
 * Draws the filled up-arrow icon; its null content description makes screen readers treat it as
 * decorative.
 */
package com.elronex.app.ui.admin

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

@Composable
internal fun ItemCollapseIcon() {
    Icon(Icons.Filled.KeyboardArrowUp, contentDescription = null)
}
