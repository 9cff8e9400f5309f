/*
 * Picks which screen a partner account sees by turning its role and kind into an ordered list of
 * tab keys, then rendering the screen for the key at the saved tab index. The same MutableIntState
 * index is shared by the bottom tab bar, the diver tab-switch collector and the home screens'
 * gotoKey callback, so any of them can change the visible screen. Content fills the area above the
 * bar, while the bar is drawn last as an overlay at the bottom. adminTabIcon and adminTabLabel
 * turn a tab key into its icon and its localized title, with a fallback for unlisted keys.
 */
package com.elronex.app.ui.main

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Chat
import androidx.compose.material.icons.filled.BarChart
import androidx.compose.material.icons.filled.Circle
import androidx.compose.material.icons.filled.DateRange
import androidx.compose.material.icons.filled.DirectionsBoat
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.MoreHoriz
import androidx.compose.material.icons.filled.Newspaper
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.PhotoLibrary
import androidx.compose.material.icons.filled.RoomService
import androidx.compose.material.icons.filled.School
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.navigation.NavController
import androidx.navigation.NavHostController
import com.elronex.app.AppGraph
import com.elronex.app.R
import com.elronex.app.elroNexApp
import com.elronex.app.ui.admin.AdminBookingCalendarRoute
import com.elronex.app.ui.admin.AdminHomeRoute
import com.elronex.app.ui.admin.AdminWebPanelRoute
import com.elronex.app.ui.admin.CenterServicesRoute
import com.elronex.app.ui.admin.visibleTabOrder
import com.elronex.app.ui.chat.ChatRoute
import com.elronex.app.ui.diveeditor.DiveEditorRoute
import com.elronex.app.ui.explore.ExploreRoute
import com.elronex.app.ui.feed.FeedRoute
import com.elronex.app.ui.notifications.NotificationsRoute
import com.elronex.app.ui.partner.InstructorHomeRoute
import com.elronex.app.ui.partner.InstructorScheduleRoute
import com.elronex.app.ui.partner.PartnerAnalyticsRoute
import com.elronex.app.ui.partner.PartnerCoursesRoute
import com.elronex.app.ui.partner.ShopHomeRoute
import com.elronex.app.ui.partner.ShopOrdersRoute
import com.elronex.app.ui.partner.ShopProductsRoute
import com.elronex.app.ui.partner.ShopStoreRoute
import com.elronex.app.ui.profile.ProfileScreen
import com.elronex.app.ui.trips.CenterManagedTripsRoute
import com.elronex.app.ui.navigation.AppShellKind
import com.elronex.app.ui.theme.iosChromePageBackground

/**
 * The shell of dive-centre admins, super admins, instructors and shops: one tab bar per kind (PartnerAppShellTabs)
 * over the tab's screen, with diver tab requests mapped onto it (TabSwitchCollector) and inner routes opened from
 * links (InnerNavCollector).
 */
@Composable
fun PartnerAppShell(
    kind: AppShellKind,
    graph: AppGraph,
    innerNav: NavHostController,
    rootNav: NavController,
    vm: SessionViewModel,
    onLoggedOut: () -> Unit,
) {
    // Every read below follows this state, so a new user from the session view model re-derives
    // the roles, tab keys and screen.
    val user by vm.user.collectAsState()
    // Trimmed and upper-cased, so " super_admin " also matches; a null user or role gives false.
    val isSuperAdmin = user?.role?.trim()?.uppercase() == "SUPER_ADMIN"
    // A null user or a missing dashboard becomes an empty value before visibleTabOrder sees it.
    val adminTabKeys = visibleTabOrder(user?.adminDashboard.orEmpty())
    // Holds a position in keys, not a key, and survives configuration changes; if keys change, the
    // same number can point at another tab or past the end.
    val tab = rememberSaveable { mutableIntStateOf(0) }
    // Gives access to the app-wide event streams that both collectors below read.
    val app = LocalContext.current.elroNexApp()
    // Restarts collection whenever the shell kind, super-admin status or admin tab order changes,
    // so requests are mapped against the current tab layout.
    LaunchedEffect(kind, isSuperAdmin, adminTabKeys) {
        // The collector gets the mutable tab state itself, so a diver tab request can move this
        // shell's selection.
        app.diverTabEvents.collect(TabSwitchCollector(kind, isSuperAdmin, tab, adminTabKeys))
    }
    // Keyed on Unit, so this collector starts once and keeps running for as long as the shell
    // stays composed.
    LaunchedEffect(Unit) { app.innerNavDeepLinkRequests.collect(InnerNavCollector(innerNav)) }
    // The same tab positions as PartnerAppShellTabs, named by key.
    val keys = when {
        // A super admin in the admin shell sees only the web panel and profile, whatever the
        // dashboard configuration says.
        kind == AppShellKind.ADMIN && isSuperAdmin -> listOf("web_panel", "profile")
        // Other admins get the order computed from their dashboard settings.
        kind == AppShellKind.ADMIN -> adminTabKeys
        // Instructor tabs are fixed; for example, "schedule" is index 1.
        kind == AppShellKind.INSTRUCTOR -> listOf("home", "schedule", "photo", "profile")
        else -> listOf("home", "store", "products", "orders", "analytics", "profile")
    }
    // Only top and horizontal insets are applied here; the bottom is handled by the tab-bar inset
    // padding on the content box.
    Scaffold(
        containerColor = iosChromePageBackground(),
        contentColor = MaterialTheme.colorScheme.onBackground,
        contentWindowInsets = WindowInsets.safeDrawing.only(WindowInsetsSides.Top + WindowInsetsSides.Horizontal),
    ) { padding ->
        Box(Modifier.fillMaxSize().padding(padding).background(iosChromePageBackground())) {
            // Content stops elroNexIosScrollTabBarBottomInset above the bottom, so the overlaid
            // bar at the bottom does not cover it.
            Box(Modifier.fillMaxSize().padding(bottom = elroNexIosScrollTabBarBottomInset())) {
                // Looks the key up in the current keys and moves the tab there; an unknown key
                // gives -1 and is ignored. For example, an instructor calling it with "schedule"
                // selects tab 1, and with "orders" nothing changes.
                val gotoKey: (String) -> Unit = { key -> keys.indexOf(key).takeIf { it >= 0 }?.let { tab.intValue = it } }
                // A shop's ledger is kept under the partner id of its account.
                val sid = user?.diveCenterId.orEmpty()
                // getOrNull turns an out-of-range index into null, which falls through to the
                // empty else branch. "schedule" and "home" depend on the kind, "services" renders
                // only for admins, and "profile" and "more" share ProfileScreen.
                when (keys.getOrNull(tab.intValue)) {
                    "explore" -> ExploreRoute(graph, innerNav)
                    "feed" -> FeedRoute(graph)
                    "trips" -> CenterManagedTripsRoute(graph, user?.diveCenterId.orEmpty(), innerNav)
                    "schedule" -> if (kind == AppShellKind.ADMIN) AdminBookingCalendarRoute(graph, innerNav) else InstructorScheduleRoute(graph)
                    "courses" -> PartnerCoursesRoute(graph, innerNav)
                    "analytics" -> PartnerAnalyticsRoute(graph, user?.diveCenterId.orEmpty())
                    "store" -> ShopStoreRoute(sid, innerNav)
                    "products" -> ShopProductsRoute(graph, sid)
                    "orders" -> ShopOrdersRoute(graph, sid)
                    "chats" -> ChatRoute(graph, initialFriendId = null, onPendingConsumed = {})
                    "photo" -> DiveEditorRoute()
                    "alerts" -> NotificationsRoute(graph, innerNav)
                    "web_panel" -> AdminWebPanelRoute(graph = graph, nav = innerNav, user = user)
                    "home" -> when (kind) {
                        // Each home screen receives gotoKey so its shortcuts can switch tabs by
                        // key instead of by position.
                        AppShellKind.ADMIN -> AdminHomeRoute(graph, innerNav, vm, gotoKey)
                        // Instructors have no "services" or "orders" keys, so gotoKey calls for
                        // those leave the tab unchanged.
                        AppShellKind.INSTRUCTOR -> InstructorHomeRoute(graph, gotoKey)
                        else -> ShopHomeRoute(graph, sid, gotoKey)
                    }
                    "services" -> if (kind == AppShellKind.ADMIN) CenterServicesRoute(graph)
                    "profile", "more" -> ProfileScreen(graph, vm, user, innerNav, rootNav, showPartnerPortal = false, onLoggedOut = onLoggedOut)
                    else -> {}
                }
            }
            // Declared after the content, so the bar is drawn on top of it and pinned to the
            // bottom centre.
            Box(Modifier.align(Alignment.BottomCenter)) {
                // Receives the same kind, role flag and admin keys that decide keys above, plus
                // the shared tab state.
                PartnerAppShellTabs(kind, isSuperAdmin, adminTabKeys, tab)
            }
        }
    }
}

/**
 * Maps a tab key to its icon; any key not listed gets the generic circle.
 */
fun adminTabIcon(key: String): ImageVector = when (key) {
    "home" -> Icons.Filled.Home
    "schedule" -> Icons.Filled.DateRange
    "trips" -> Icons.Filled.DirectionsBoat
    "courses" -> Icons.Filled.School
    "services" -> Icons.Filled.RoomService
    "chats" -> Icons.AutoMirrored.Filled.Chat
    "explore" -> Icons.Filled.Search
    "feed" -> Icons.Filled.Newspaper
    "photo" -> Icons.Filled.PhotoLibrary
    "alerts" -> Icons.Filled.Notifications
    "analytics" -> Icons.Filled.BarChart
    "profile" -> Icons.Filled.Person
    "more" -> Icons.Filled.MoreHoriz
    else -> Icons.Filled.Circle
}

/**
 * Composable because labels come from string resources; an unlisted key is shown as its raw text.
 */
@Composable
fun adminTabLabel(key: String): String = when (key) {
    "home" -> stringResource(R.string.partner_tab_home)
    "schedule" -> stringResource(R.string.partner_tab_schedule)
    "trips" -> stringResource(R.string.partner_tab_trips)
    "courses" -> stringResource(R.string.partner_tab_courses)
    "services" -> stringResource(R.string.partner_tab_services)
    "chats" -> stringResource(R.string.partner_tab_chats)
    "explore" -> stringResource(R.string.nav_explore)
    "feed" -> stringResource(R.string.nav_feed)
    "photo" -> stringResource(R.string.partner_tab_photo)
    "alerts" -> stringResource(R.string.partner_tab_alerts)
    "analytics" -> stringResource(R.string.partner_tab_analytics)
    "profile" -> stringResource(R.string.profile_title)
    "more" -> stringResource(R.string.partner_tab_more)
    else -> key
}
