/*
 * Renders a back-arrow icon button tied to the given NavController. Each tap pops one entry off
 * that controller's back stack.
 */
package com.elronex.app.ui.profile

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.navigation.NavController
import com.elronex.app.R

internal class InnerNavBackButton(
    private val innerNav: NavController,
) {
    @Composable
    operator fun invoke() {
        // popBackStack returns false when nothing can be popped, and that result is ignored here.
        IconButton(onClick = { innerNav.popBackStack() }) {
            // The auto-mirrored icon flips in right-to-left layouts, and the description labels it
            // for screen readers.
            Icon(
                imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                contentDescription = stringResource(R.string.common_back),
            )
        }
    }
}
