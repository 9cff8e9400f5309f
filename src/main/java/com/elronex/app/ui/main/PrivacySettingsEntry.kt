/*
 * Navigation entry for the privacy settings screen. It forwards the graph and inner nav controller
 * to PrivacySettingsRoute and ignores the back stack entry.
 */
package com.elronex.app.ui.main

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.elronex.app.AppGraph
import com.elronex.app.ui.profile.PrivacySettingsRoute

@Composable
fun AnimatedContentScope.PrivacySettingsEntry(
    graph: AppGraph,
    innerNav: NavHostController,
    entry: NavBackStackEntry
) {
    PrivacySettingsRoute(
        graph,
        innerNav
    )
}
