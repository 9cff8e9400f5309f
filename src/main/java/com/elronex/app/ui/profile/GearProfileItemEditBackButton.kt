/*
 * Toolbar back icon that pops innerNav's back stack once. Its icon has no content description.
 */
package com.elronex.app.ui.profile

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.navigation.NavController

@Composable
internal fun GearProfileItemEditBackButton(innerNav: NavController) {
    IconButton(
        onClick = { innerNav.popBackStack() },
        content = { Icon(Icons.Outlined.ArrowBack, contentDescription = null) },
    )
}
