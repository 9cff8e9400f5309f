/*
 * Shows a back-arrow icon button whose click pops the given navigation controller's back stack,
 * with a localized content description.
 */
package com.elronex.app.ui.explore

import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.runtime.Composable

@Composable
internal fun MapFullscreenBackButton(
    innerNav: androidx.navigation.NavController
) {
    // The Boolean from popBackStack is ignored here.
    androidx.compose.material3.IconButton(
        onClick = { innerNav.popBackStack() }
    ) {
        androidx.compose.material3.Icon(
            androidx.compose.material.icons.Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = androidx.compose.ui.res.stringResource(com.elronex.app.R.string.common_back)
        )
    }
}
