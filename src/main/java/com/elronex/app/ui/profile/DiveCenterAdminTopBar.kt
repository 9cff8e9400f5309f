/*
 * Builds the dive center admin screen's top app bar: a localized title and the back button from
 * DiveCenterAdminBackIcon. The bar uses the page background color, so it blends into the screen.
 */
package com.elronex.app.ui.profile

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.navigation.NavController
import com.elronex.app.R
import com.elronex.app.ui.theme.iosAccentLinkColor

@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun DiveCenterAdminTopBar(
    pageBg: Color,
    innerNav: NavController,
) {
    // Both colors resolve to onBackground, so the title and the navigation slot receive the same
    // content color.
    val textPrimary = MaterialTheme.colorScheme.onBackground
    val textSecondary = MaterialTheme.colorScheme.onBackground
    // Container and scrolled container both use pageBg, so the bar keeps the page color in either
    // state. The back chevron is tinted through its own ColorFilter, so it is drawn in the accent
    // color whatever navigationIconContentColor is set to.
    TopAppBar(
        title = {
            Text(
                text = stringResource(R.string.dive_center_admin_title),
            )
        },
        navigationIcon = { DiveCenterAdminBackIcon(innerNav = innerNav) },
        colors = TopAppBarDefaults.topAppBarColors(
            containerColor = pageBg,
            scrolledContainerColor = pageBg,
            titleContentColor = textPrimary,
            navigationIconContentColor = textSecondary,
            actionIconContentColor = iosAccentLinkColor(),
        ),
    )
}
