/*
 * Supplies the composable body for the admin web panel destination, passing the graph, the inner
 * nav controller and the current user, which may be null, to AdminWebPanelRoute.
 */
package com.elronex.app.ui.main

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.elronex.app.AppGraph
import com.elronex.app.data.remote.dto.UserDto
import com.elronex.app.ui.admin.AdminWebPanelRoute

/**
 * The user arrives as a State rather than a plain value, so the lambda can be built once. Reading
 * value during composition still sees the latest user and recomposes when it changes.
 */
internal fun MainShellAdminWebPanelRoute(
    graph: AppGraph,
    innerNav: NavHostController,
    userState: State<UserDto?>,
): @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = { _ ->
    AdminWebPanelRoute(
        graph = graph,
        nav = innerNav,
        user = userState.value,
    )
}
