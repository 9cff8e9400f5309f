/*
 * Supplies the composable body for the admin affiliated sites destination; the back stack entry is
 * ignored, and only the shared graph and inner nav controller go to AdminAffiliatedSitesRoute.
 */
package com.elronex.app.ui.main

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.elronex.app.AppGraph
import com.elronex.app.ui.admin.AdminAffiliatedSitesRoute

internal fun MainShellAdminAffiliatedSitesRoute(
    graph: AppGraph,
    innerNav: NavHostController,
): @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = { _ ->
    AdminAffiliatedSitesRoute(
        graph = graph,
        nav = innerNav,
    )
}
