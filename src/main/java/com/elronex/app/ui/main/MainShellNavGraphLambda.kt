package com.elronex.app.ui.main

import androidx.compose.runtime.State
import androidx.navigation.NavController
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import com.elronex.app.AppGraph
import com.elronex.app.data.remote.dto.UserDto

/**
 * A function object that can be passed wherever a NavGraphBuilder builder lambda is expected. It
 * forwards the State holders themselves, not their current values, so the callee can read them
 * later.
 */
internal class MainShellNavGraphLambda(
    private val graph: AppGraph,
    private val innerNav: NavHostController,
    private val rootNav: NavController,
    private val model: SessionViewModel,
    private val onLoggedOut: () -> Unit,
    private val userState: State<UserDto?>,
    private val preferDiverShellState: State<Boolean>,
) : (NavGraphBuilder) -> Unit {
    override fun invoke(scope: NavGraphBuilder) {
        mainShellNavGraph(
            graph = graph,
            innerNav = innerNav,
            rootNav = rootNav,
            model = model,
            onLoggedOut = onLoggedOut,
            userState = userState,
            preferDiverShellState = preferDiverShellState,
            scope = scope,
        )
    }
}
