/*
 * Draws a back-arrow button that pops the given NavController's back stack when tapped, with a
 * localized content description for accessibility.
 */
package com.elronex.app.ui.notifications

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.navigation.NavController
import com.elronex.app.R

@Composable
internal fun BackNavigationIcon(
    innerNav: NavController,
) {
    // The Boolean result of popBackStack is ignored, so a tap on an empty back stack has no
    // further effect.
    IconButton(onClick = { innerNav.popBackStack() }) {
        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = stringResource(R.string.common_back))
    }
}
