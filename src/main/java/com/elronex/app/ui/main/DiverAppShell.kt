/*
 * Hosts the signed-in diver shell: a Scaffold whose body swaps among up to seven screens by an
 * integer tab index, with a scroll tab bar laid over the bottom. The index is saved across
 * configuration changes. It can be set by the bar, by tab events from the application object, or
 * by the social screen when it opens a chat. Whether the dive editor tab exists is read once from
 * the token store, and a change in that flag remaps the index so the same screen stays selected.
 * Business-chat and deep-link requests from the application object are sent to the inner
 * navigation controller.
 */
package com.elronex.app.ui.main

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Chat
import androidx.compose.material.icons.automirrored.filled.MenuBook
import androidx.compose.material.icons.filled.AccountCircle
import androidx.compose.material.icons.filled.Newspaper
import androidx.compose.material.icons.filled.People
import androidx.compose.material.icons.filled.PhotoFilter
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.res.stringResource
import androidx.navigation.NavController
import com.elronex.app.AppGraph
import com.elronex.app.elroNexApp
import com.elronex.app.R
import com.elronex.app.ui.navigation.InnerRoutes
import com.elronex.app.ui.chat.ChatRoute
import com.elronex.app.ui.diveeditor.DiveEditorRoute
import com.elronex.app.ui.explore.ExploreRoute
import com.elronex.app.ui.feed.FeedRoute
import com.elronex.app.ui.logbook.LogbookRoute
import com.elronex.app.ui.profile.ProfileScreen
import com.elronex.app.ui.social.SocialRoute
import com.elronex.app.ui.theme.iosChromePageBackground

@Composable
fun DiverAppShell(
    graph: AppGraph,
    innerNav: NavController,
    rootNav: NavController,
    sessionVm: SessionViewModel,
    onLoggedOut: () -> Unit,
) {
    // Passed to both profile branches, so they recompose when the session user changes.
    val user by sessionVm.user.collectAsState()
    // Starts true, so the first frames use the editor layout until the token store answers; if it
    // answers false, the effect below remaps the index.
    var diveEditorEnabled by remember { mutableStateOf(true) }
    LaunchedEffect(Unit) {
        diveEditorEnabled = graph.tokenStore.isDiveEditorEnabled()
    }
    // Holds an index, not a list position, and index 5 means the editor or the profile depending
    // on the flag.
    var tab by rememberSaveable { mutableStateOf(0) }
    // Friend handed from the social tab to the chat tab; the chat screen clears it once it has
    // used it.
    var openChatFriendId by remember { mutableStateOf<String?>(null) }
    val app = LocalContext.current.elroNexApp()
    LaunchedEffect(Unit) {
        // Any emitted index replaces the current one without checking the flag; an index outside 0
        // to 6 shows only the bar.
        app.diverTabEvents.collect { tab = it }
    }
    LaunchedEffect(Unit) {
        app.businessChatOpenRequests.collect { (peerType, peerId) ->
            innerNav.navigate(InnerRoutes.businessChatOpen(peerType, peerId))
        }
    }
    LaunchedEffect(Unit) {
        // launchSingleTop keeps a route that is already on top from being pushed a second time.
        app.innerNavDeepLinkRequests.collect { route ->
            innerNav.navigate(route) { launchSingleTop = true }
        }
    }
    // Whether the saved index was chosen with the editor tab shown. Saved beside the index, so
    // restoring both after a configuration change is not taken for the editor being switched.
    var tabsHaveEditor by rememberSaveable { mutableStateOf(diveEditorEnabled) }
    // The dive editor tab shifts the profile tab index; keep the selection on the same screen.
    LaunchedEffect(diveEditorEnabled) {
        // Equal values mean the flag has not changed since the index was chosen, as after a
        // restore, so nothing is remapped.
        if (diveEditorEnabled == tabsHaveEditor) return@LaunchedEffect
        tabsHaveEditor = diveEditorEnabled
        if (diveEditorEnabled) {
            // Enabling inserts the editor at 5 and moves the profile from 5 to 6; indices 0 to 4
            // stay the same.
            if (tab == 5) tab = 6
        } else {
            when (tab) {
                // Disabling removes the editor, so its index falls back to explore; the profile
                // moves from 6 to 5.
                5 -> tab = 0
                6 -> tab = 5
            }
        }
    }
    // Rebuilt on every composition, and each item's index matches a branch of the when below.
    val tabItems = buildList {
        add(ElroNexScrollTabItem(0, Icons.Default.Search, stringResource(R.string.nav_explore)))
        add(ElroNexScrollTabItem(1, Icons.Filled.Newspaper, stringResource(R.string.nav_feed)))
        add(
            ElroNexScrollTabItem(
                2,
                Icons.AutoMirrored.Filled.MenuBook,
                stringResource(R.string.nav_logbook),
            ),
        )
        add(ElroNexScrollTabItem(3, Icons.Default.People, stringResource(R.string.nav_social)))
        add(ElroNexScrollTabItem(4, Icons.AutoMirrored.Filled.Chat, stringResource(R.string.nav_chat)))
        if (diveEditorEnabled) {
            add(
                ElroNexScrollTabItem(
                    5,
                    Icons.Filled.PhotoFilter,
                    stringResource(R.string.nav_dive_editor),
                ),
            )
            add(ElroNexScrollTabItem(6, Icons.Default.AccountCircle, stringResource(R.string.nav_profile)))
        } else {
            add(ElroNexScrollTabItem(5, Icons.Default.AccountCircle, stringResource(R.string.nav_profile)))
        }
    }
    Scaffold(
        containerColor = iosChromePageBackground(),
        contentColor = MaterialTheme.colorScheme.onBackground,
        contentWindowInsets = WindowInsets.safeDrawing.only(WindowInsetsSides.Top + WindowInsetsSides.Horizontal),
    ) { padding ->
        val tabBarPad = elroNexIosScrollTabBarBottomInset()
        // Each branch pads its bottom by tabBarPad, so content is not hidden under the bar.
        Box(
            Modifier
                .fillMaxSize()
                .padding(padding)
                .background(iosChromePageBackground()),
        ) {
            when (tab) {
                0 ->
                    Box(Modifier.fillMaxSize().padding(bottom = tabBarPad)) {
                        ExploreRoute(graph, innerNav)
                    }

                1 ->
                    Box(Modifier.fillMaxSize().padding(bottom = tabBarPad)) {
                        FeedRoute(graph)
                    }

                2 ->
                    Box(Modifier.fillMaxSize().padding(bottom = tabBarPad)) {
                        LogbookRoute(graph)
                    }

                3 ->
                    Box(Modifier.fillMaxSize().padding(bottom = tabBarPad)) {
                        // Stores the pending friend first, then switches to the chat tab, which
                        // reads it on its first composition.
                        SocialRoute(graph, innerNav) { friendId ->
                            openChatFriendId = friendId
                            tab = 4
                        }
                    }

                4 ->
                    Box(Modifier.fillMaxSize().padding(bottom = tabBarPad)) {
                        // Clearing through onPendingConsumed stops a later visit to the chat tab
                        // from reopening the same friend.
                        ChatRoute(graph, initialFriendId = openChatFriendId, onPendingConsumed = { openChatFriendId = null })
                    }

                5 ->
                    Box(Modifier.fillMaxSize().padding(bottom = tabBarPad)) {
                        // Same index, two screens: with the editor off, index 5 is the profile,
                        // matching the tab items above.
                        if (diveEditorEnabled) {
                            DiveEditorRoute()
                        } else {
                            ProfileScreen(graph, sessionVm, user, innerNav, rootNav, onLoggedOut = onLoggedOut)
                        }
                    }

                6 ->
                    Box(Modifier.fillMaxSize().padding(bottom = tabBarPad)) {
                        ProfileScreen(graph, sessionVm, user, innerNav, rootNav, onLoggedOut = onLoggedOut)
                    }

                else -> {}
            }
            // Placed after the content in the Box so it draws on top, aligned to the bottom edge.
            ElroNexIosScrollTabBar(
                items = tabItems,
                selectedIndex = tab,
                onSelectIndex = { tab = it },
                modifier = Modifier.align(Alignment.BottomCenter),
            )
        }
    }
}
