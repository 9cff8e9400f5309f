/*
 * Renders a back-arrow icon button for the help screens that pops the inner navigation back stack
 * when tapped.
 */
package com.elronex.app.ui.profile

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.navigation.NavController

@Composable
fun HelpRouteBackButton(innerNav: NavController) {
    // The Boolean from popBackStack is dropped, so a press on an empty stack does nothing.
    IconButton(onClick = { innerNav.popBackStack() }) { Icon(Icons.AutoMirrored.Filled.ArrowBack, null) }
}
