package com.elronex.app.ui.main

import androidx.compose.runtime.Composable
import com.elronex.app.AppGraph
import com.elronex.app.data.remote.dto.UserDto

// Runs PartnerAppShell again with the same arguments when its scope recomposes.
private fun partnerAppShellRestart(
    graph: AppGraph,
    model: SessionViewModel,
    dto: UserDto,
    onNavigate: (String) -> Unit,
    onTabChanged: (Int) -> Unit,
    onSettings: () -> Unit,
    onLogout: () -> Unit,
    onProfile: () -> Unit,
    onHelp: () -> Unit,
    onBack: () -> Unit,
    onRoute: (String) -> Unit,
    onSelect: (Int) -> Unit,
): @Composable () -> Unit = {
    PartnerAppShell(
        graph,
        model,
        dto,
        onNavigate,
        onTabChanged,
        onSettings,
        onLogout,
        onProfile,
        onHelp,
        onBack,
        onRoute,
        onSelect,
    )
}
