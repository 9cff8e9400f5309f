package com.elronex.app.ui.main

import androidx.compose.runtime.Composable
import androidx.navigation.NavController
import androidx.navigation.NavHostController
import com.elronex.app.AppGraph
import com.elronex.app.ui.navigation.AppShellKind

/** The "home" destination: the diver tabs, or the partner shell of the given kind. */
@Composable
fun AppHome(
    shellKind: AppShellKind,
    graph: AppGraph,
    innerNav: NavHostController,
    rootNav: NavController,
    vm: SessionViewModel,
    onLoggedOut: () -> Unit,
) {
    if (shellKind == AppShellKind.DIVER) {
        DiverAppShell(graph, innerNav, rootNav, vm, onLoggedOut)
    } else {
        PartnerAppShell(shellKind, graph, innerNav, rootNav, vm, onLoggedOut)
    }
}
