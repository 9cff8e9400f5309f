/*
 * Checks which shell a signed-in user lands in, and how the shell reacts to session and push
 * events. The role fields passed to signedIn choose between the diver shell, with Logbook and
 * Explore tabs, and the partner shell. A stored preference can send an admin to the diver shell
 * instead. Further tests cover logout, a session refused mid-use, the selected tab surviving
 * activity recreation, and the Firebase messaging service's token registration and action links.
 */
package com.elronex.app.main

import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performScrollToIndex
import com.elronex.app.AppHarness
import com.elronex.app.R
import com.elronex.app.data.local.setPreferDiverShell
import com.elronex.app.push.ElroNexFirebaseMessagingService
import com.elronex.stub.pushTokenRegistrations
import com.google.firebase.messaging.RemoteMessage
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.job
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric

class ShellTest : AppHarness() {
    /**
     * Server fields for an admin of dive centre c1 whose diver onboarding is marked complete.
     */
    private val admin = mapOf("role" to "DIVE_CENTER_ADMIN", "diveCenterId" to "c1", "diverProfile" to mapOf("onboardingCompleted" to true))

    /**
     * Builds the messaging service through Robolectric and runs create, so its lifecycle has
     * started before onNewToken or onMessageReceived is called.
     */
    private fun fcmService() = Robolectric.buildService(ElroNexFirebaseMessagingService::class.java).create().get()

    @Test
    fun diverReachesTheDiverShell() {
        signedIn()
        launch()
        waitForText(string(R.string.nav_logbook))
        waitForText(string(R.string.nav_explore))
    }

    @Test
    fun diveCentreAdminReachesThePartnerShell() {
        signedIn("admin@example.com", admin)
        launch()
        waitForText(string(R.string.partner_tab_schedule))
        // No Logbook tab anywhere shows the diver shell was not drawn.
        assertTrue(compose.onAllNodesWithText(string(R.string.nav_logbook)).fetchSemanticsNodes().isEmpty())
    }

    @Test
    fun adminWhoPrefersTheDiverShellGetsIt() {
        signedIn("admin@example.com", admin)
        // Stored before launch, so the preference is already in place when the activity starts.
        runBlocking { app.graph.tokenStore.setPreferDiverShell(true) }
        launch()
        waitForText(string(R.string.nav_logbook))
    }

    @Test
    fun logoutReturnsToLoginWithTheSessionCleared() {
        signedIn()
        launch()
        waitForText(string(R.string.nav_logbook))
        // The tab row scrolls; scrolling it brings the Profile tab into the composition so it can
        // be clicked.
        compose.onNode(hasScrollToIndexAction() and hasAnyDescendant(hasText(string(R.string.nav_logbook)))).performScrollToIndex(6)
        settle()
        click(string(R.string.nav_profile))
        waitForText(string(R.string.profile_logout))
        compose.onNodeWithText(string(R.string.profile_logout)).press()
        settle()
        waitForText(string(R.string.auth_login_title))
        // Beyond the screen change, the stored access token must also be gone.
        assertNull(runBlocking { app.graph.tokenStore.getAccessToken() })
    }

    @Test
    fun theDiveEditorTabStaysSelectedWhenTheActivityIsRecreated() {
        signedIn()
        runBlocking { app.graph.tokenStore.setDiveEditorEnabled(true) }
        val scenario = launch()
        waitForText(string(R.string.nav_logbook))
        compose.onNode(hasScrollToIndexAction() and hasAnyDescendant(hasText(string(R.string.nav_logbook)))).performScrollToIndex(5)
        settle()
        click(string(R.string.nav_dive_editor))
        waitForText(string(R.string.dive_editor_open_gallery))
        // Recreation rebuilds the activity, and the dive editor content must come back without
        // another tap.
        scenario.recreate()
        waitForText(string(R.string.nav_dive_editor))
        settle()
        assertTrue(compose.onAllNodesWithText(string(R.string.dive_editor_open_gallery)).fetchSemanticsNodes().isNotEmpty())
    }

    @Test
    fun sessionRefusedMidUseReturnsToLogin() {
        signedIn()
        launch()
        waitForText(string(R.string.nav_logbook))
        // With every access and refresh token dropped on the server, the next request the tab
        // makes is refused and cannot be renewed.
        server.accessTokens.clear()
        server.refreshTokens.clear()
        click(string(R.string.nav_logbook))
        waitForText(string(R.string.auth_login_title))
    }

    @Test
    fun pushTokenIsRegisteredOncePerToken() {
        val id = signedIn()
        val service = fcmService()
        repeat(2) {
            service.onNewToken("fcm-token-1")
            // Waits for every child job in the app's work scope, so the first registration
            // finishes before the same token arrives again.
            runBlocking { app.applicationWorkScope.coroutineContext.job.children.forEach { it.join() } }
        }
        // Two calls with one token leave a single registration for the signed-in user.
        assertEquals(listOf(id to "fcm-token-1"), server.pushTokenRegistrations)
    }

    @Test
    fun pushActionUrlReachesTheApp() {
        fcmService().onMessageReceived(
            RemoteMessage.Builder("sender@fcm.googleapis.com").addData("actionUrl", " elronex://trip_detail/7 ").build(),
        )
        assertEquals("trip_detail/7", runBlocking { withTimeout(5_000) { app.innerNavDeepLinkRequests.first() } })
    }
}
