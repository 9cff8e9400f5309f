/*
 * Turns incoming integer codes into tab selections in the shared MutableIntState, with a separate
 * mapping for each shell kind. Codes a kind does not map are ignored, so the selection stays as it
 * was. For regular admins, codes resolve by key against adminTabKeys, so the index written follows
 * that list's order.
 */
package com.elronex.app.ui.main

import androidx.compose.runtime.MutableIntState
import com.elronex.app.ui.navigation.AppShellKind
import kotlinx.coroutines.flow.FlowCollector

internal class TabSwitchCollector(
    private val kind: AppShellKind,
    private val isSuperAdmin: Boolean,
    private val tab: MutableIntState,
    private val adminTabKeys: List<String>,
) : FlowCollector<Int> {
    override suspend fun emit(value: Int) {
        val index = value
        when (kind) {
            // Divers ignore every code.
            AppShellKind.DIVER -> Unit
            AppShellKind.SHOP -> {
                if (index == 6) tab.intValue = 5 // → shop profile
            }
            AppShellKind.INSTRUCTOR -> {
                // 5 → photo tab (index 2); profile → index 3 (Home, Schedule, Photo, Profile).
                when (index) {
                    5 -> tab.intValue = 2
                    6 -> tab.intValue = 3
                }
            }
            AppShellKind.ADMIN -> {
                // Super admins react only to 6, which selects their second tab.
                if (isSuperAdmin) {
                    if (index == 6) tab.intValue = 1
                } else {
                    when (index) {
                        0 -> adminTabKeys.gotoKey("explore", tab)
                        1 -> adminTabKeys.gotoKey("feed", tab)
                        2 -> adminTabKeys.gotoKey("trips", tab)
                        // Codes 3 and 4 share the chats tab; with keys ["chats","profile"], both
                        // resolve to index 0.
                        3, 4 -> adminTabKeys.gotoKey("chats", tab)
                        5 -> adminTabKeys.gotoKey("photo", tab)
                        6 -> adminTabKeys.gotoKey("profile", tab)
                    }
                }
            }
        }
    }
}

// Switches to the tab with this key if the key is in the list.
private fun List<String>.gotoKey(key: String, tab: MutableIntState) {
    // indexOf gives the first match when keys repeat and -1 when the key is absent, and the check
    // below skips the -1 case.
    val index = indexOf(key)
    if (index >= 0) tab.intValue = index
}
