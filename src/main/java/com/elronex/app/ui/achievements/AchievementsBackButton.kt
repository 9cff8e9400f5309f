/*
 * Provides a back-arrow icon button that pops the given navigation controller's back stack when
 * clicked.
 */
package com.elronex.app.ui.achievements

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.navigation.NavController

/**
 * The Boolean result of popBackStack is ignored, so a click with nothing left to pop does nothing.
 */
@Composable
fun AchievementsBackButton(innerNav: NavController) {
    // IconButton is M3's clickable icon.
    IconButton(onClick = { innerNav.popBackStack() },
        // Inside it, the vector icon itself.
        content = { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null) })
}
