/*
 * Shows a back-arrow icon button that pops the inner NavController's back stack when tapped and
 * uses the shared back string as its content description.
 */
package com.elronex.app.ui.inventory

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.navigation.NavController

import com.elronex.app.R

@Composable
internal fun InventoryTicketDetailNavIcon(innerNav: NavController) {
    // The Boolean that popBackStack returns is ignored, so a tap with nothing to pop has no
    // effect.
    IconButton(onClick = { innerNav.popBackStack() }) {
        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = stringResource(R.string.common_back))
    }
}
