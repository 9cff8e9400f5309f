/*
 * Draws the app home for a navigation destination. The graph, both nav controllers, the session
 * view model and the logout callback are kept as fields, so each call supplies only the scope and
 * the back-stack entry.
 */
package com.elronex.app.ui.main

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavController
import androidx.navigation.NavHostController
import com.elronex.app.AppGraph
import com.elronex.app.data.remote.dto.UserDto
import com.elronex.app.ui.navigation.resolveShellKind

internal class AppHomeContent(
    private val graph: AppGraph,
    private val innerNav: NavHostController,
    private val rootNav: NavController,
    private val vm: SessionViewModel,
    private val onLoggedOut: () -> Unit,
    private val userState: State<UserDto?>,
    private val preferDiverShellState: State<Boolean>,
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        // Both State values are read during composition, so a change to the user or to the shell
        // preference recomposes this call and picks the shell kind again.
        AppHome(
            shellKind = resolveShellKind(userState.value, preferDiverShellState.value),
            graph = graph,
            innerNav = innerNav,
            rootNav = rootNav,
            vm = vm,
            onLoggedOut = onLoggedOut,
        )
    }
}
