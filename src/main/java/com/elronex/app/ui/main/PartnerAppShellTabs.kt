/*
 * Draws the partner shell's scrollable tab bar, picking tabs from the shell kind and the
 * super-admin flag. The selected index lives in the caller's MutableIntState, which the bar reads
 * and also writes on tap. TabSwitchCollector writes indices into the same state, so each list's
 * positions must match the indices it uses. Regular admins get tabs built from a caller-supplied
 * key list, while other kinds use fixed lists.
 */
package com.elronex.app.ui.main

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Assignment
import androidx.compose.material.icons.filled.BarChart
import androidx.compose.material.icons.filled.DateRange
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Inventory2
import androidx.compose.material.icons.filled.Language
import androidx.compose.material.icons.filled.MoreHoriz
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.PhotoLibrary
import androidx.compose.material.icons.filled.Store
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.res.stringResource
import com.elronex.app.R
import com.elronex.app.ui.navigation.AppShellKind

@Composable
internal fun PartnerAppShellTabs(
    kind: AppShellKind,
    isSuperAdmin: Boolean,
    adminTabKeys: List<String>,
    tab: MutableIntState,
) {
    // Divers get no tab bar at all, so nothing is composed.
    if (kind == AppShellKind.DIVER) return

    when {
        kind == AppShellKind.ADMIN && !isSuperAdmin -> {
            // Each tab's index is its position in adminTabKeys, matching key lookups elsewhere;
            // for example keys ["feed","profile"] put feed at 0 and profile at 1.
            val items = adminTabKeys.mapIndexed { ix, key ->
                ElroNexScrollTabItem(ix, adminTabIcon(key), adminTabLabel(key))
            }
            // A tap writes the tapped index straight into the shared state, and the bar reads it
            // back as the selection.
            ElroNexIosScrollTabBar(items, tab.intValue, onSelectIndex = { tab.intValue = it })
        }

        else -> {
            val items = when {
                // Super admins see only two tabs, so index 1 is the profile tab.
                kind == AppShellKind.ADMIN && isSuperAdmin -> listOf(
                    ElroNexScrollTabItem(0, Icons.Filled.Language, stringResource(R.string.partner_tab_web_panel)),
                    ElroNexScrollTabItem(1, Icons.Filled.MoreHoriz, stringResource(R.string.profile_title)),
                )
                // Order matters here, because the tab-switch collector writes 2 for the photo tab
                // and 3 for the profile tab of this kind.
                kind == AppShellKind.INSTRUCTOR -> listOf(
                    ElroNexScrollTabItem(0, Icons.Filled.Home, stringResource(R.string.partner_tab_home)),
                    ElroNexScrollTabItem(1, Icons.Filled.DateRange, stringResource(R.string.partner_tab_schedule)),
                    ElroNexScrollTabItem(2, Icons.Filled.PhotoLibrary, stringResource(R.string.partner_tab_photo)),
                    ElroNexScrollTabItem(3, Icons.Filled.Person, stringResource(R.string.profile_title)),
                )
                // Profile sits at index 5, which is the value the collector writes for a shop
                // profile request.
                kind == AppShellKind.SHOP -> listOf(
                    ElroNexScrollTabItem(0, Icons.Filled.Home, stringResource(R.string.partner_tab_home)),
                    ElroNexScrollTabItem(1, Icons.Filled.Store, stringResource(R.string.shop_tab_store)),
                    ElroNexScrollTabItem(2, Icons.Filled.Inventory2, stringResource(R.string.shop_tab_products)),
                    ElroNexScrollTabItem(3, Icons.AutoMirrored.Filled.Assignment, stringResource(R.string.shop_tab_orders)),
                    ElroNexScrollTabItem(4, Icons.Filled.BarChart, stringResource(R.string.partner_tab_analytics)),
                    ElroNexScrollTabItem(5, Icons.Filled.Person, stringResource(R.string.profile_title)),
                )
                else -> emptyList()
            }
            // Kinds with no list here draw no bar at all instead of an empty one.
            if (items.isNotEmpty()) {
                ElroNexIosScrollTabBar(items, tab.intValue, onSelectIndex = { tab.intValue = it })
            }
        }
    }
}
