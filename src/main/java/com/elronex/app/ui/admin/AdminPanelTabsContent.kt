/*
 * Shows one switch row for each key in PartnerTabToggleableOrder, with dividers between the rows.
 * Turning a switch on or off launches a coroutine that writes the tab's hidden flag into the admin
 * dashboard map and passes the returned user to the session.
 */
package com.elronex.app.ui.admin

import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import com.elronex.app.data.AuthRepository
import com.elronex.app.ui.main.SessionViewModel
import com.elronex.app.ui.main.adminTabLabel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
fun AdminPanelTabsContent(
    adminMap: Map<String, Any?>,
    scope: CoroutineScope,
    authRepo: AuthRepository,
    sessionVm: SessionViewModel,
) {
    // The divider is skipped at index 0, so dividers appear only between rows.
    PartnerTabToggleableOrder.forEachIndexed { index, key ->
        if (index > 0) HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.4f))
        // The switch is on when the tab is not hidden in the current map.
        val enabled = !isTabHidden(key, adminMap)
        AdminPanelToggleRow(
            adminTabLabel(key),
            enabled,
            { wantOn ->
                scope.launch {
                    runCatching {
                        // The map stores a hidden flag, so the wanted on state is inverted. Errors
                        // are dropped by runCatching.
                        authRepo.patchAdminDashboardMap { m ->
                            setTabHiddenInMap(m, key, !wantOn)
                        }
                    }.onSuccess { u -> sessionVm.onUserUpdated(u) }
                }
            }
        )
    }
}
