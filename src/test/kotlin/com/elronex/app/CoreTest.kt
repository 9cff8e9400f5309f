/*
 * Runs the whole app against the stub server through the harness and checks start-up and session
 * behaviour. It covers the stored theme, the first-run path through onboarding, deep-link
 * delivery, and what happens when the server no longer knows the tokens. Tests either drive the
 * real activity and wait for screen text, or call the app graph directly.
 */
package com.elronex.app

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import androidx.compose.ui.graphics.toArgb
import com.elronex.app.ui.theme.IosDesign
import org.robolectric.annotation.GraphicsMode
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

/**
 * Native graphics mode makes drawing the decor view into a bitmap give real pixel colours.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CoreTest : AppHarness() {
    @Test
    fun storedThemeAppliesAtStart() {
        runBlocking { app.graph.tokenStore.setAppTheme("dark") }
        val scenario = launch()
        waitForText(string(R.string.splash_brand_title))
        settle() // the first frame follows the system until the store's theme arrives
        // The splash fills the screen with the scheme's primary colour: the dark scheme's blue.
        var pixel = 0
        scenario.onActivity { a ->
            val root = a.window.decorView
            // Pixel (2, 2) sits near the corner, inside the splash's full-screen fill.
            pixel = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888).also { root.draw(Canvas(it)) }.getPixel(2, 2)
        }
        assertEquals(IosDesign.DarkChrome.systemBlue.toArgb(), pixel)
    }

    @Test
    fun freshInstallGoesFromSplashThroughOnboardingToLogin() {
        launch()
        waitForText(string(R.string.splash_brand_title))
        click(string(R.string.onboarding_language_de))
        click(string(R.string.onboarding_continue))
        waitForText(string(R.string.onboarding_marketing_title_1))
        click(string(R.string.onboarding_skip))
        waitForText(string(R.string.auth_login_title))
        // Both the finished onboarding and the chosen language are expected to be stored in the
        // token store.
        runBlocking { assertEquals(listOf(true, "de"), listOf(app.graph.tokenStore.hasCompletedOnboardingFlow.first(), app.graph.tokenStore.getAppLanguageTag())) }
    }

    @Test
    fun deepLinkReachesTheApp() {
        // setClass sends the view intent straight to MainActivity. The path after the scheme is
        // expected on innerNavDeepLinkRequests within five seconds.
        launch(Intent(Intent.ACTION_VIEW, Uri.parse("elronex://trip_detail/7")).setClass(app, MainActivity::class.java))
        assertEquals("trip_detail/7", runBlocking { withTimeout(5_000) { app.innerNavDeepLinkRequests.first() } })
    }

    @Test
    fun refusedRefreshClearsTheSessionAsExpired() {
        signedIn()
        // With both token sets cleared, the test expects me() to fail with SESSION_EXPIRED and the
        // stored access token to be gone.
        server.accessTokens.clear()
        server.refreshTokens.clear()
        val error = runCatching { runBlocking { app.graph.authRepository.me() } }.exceptionOrNull()
        assertEquals("SESSION_EXPIRED", error?.message)
        assertNull(runBlocking { app.graph.tokenStore.getAccessToken() })
    }

    @Test
    fun expiredAccessTokenIsRefreshedOnce() {
        val id = signedIn()
        // Only the access tokens are cleared, so the refresh token still works and me() is
        // expected to return the signed-in user's id.
        server.accessTokens.clear()
        assertEquals(id, runBlocking { app.graph.authRepository.me() }.id)
    }
}
