package com.elronex.app

import android.content.Intent
import android.net.Uri
import org.robolectric.annotation.GraphicsMode
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CoreTest : AppHarness() {
    @Test
    fun freshInstallGoesFromSplashToOnboarding() {
        launch()
        waitForText(string(R.string.splash_brand_title))
        waitForText(string(R.string.onboarding_language_title))
    }

    @Test
    fun deepLinkReachesTheApp() {
        launch(Intent(Intent.ACTION_VIEW, Uri.parse("elronex://trip_detail/7")).setClass(app, MainActivity::class.java))
        assertEquals("trip_detail/7", runBlocking { withTimeout(5_000) { app.innerNavDeepLinkRequests.first() } })
    }

    @Test
    fun refusedRefreshClearsTheSessionAsExpired() {
        signedIn()
        server.accessTokens.clear()
        server.refreshTokens.clear()
        val error = runCatching { runBlocking { app.graph.authRepository.me() } }.exceptionOrNull()
        assertEquals("SESSION_EXPIRED", error?.message)
        assertNull(runBlocking { app.graph.tokenStore.getAccessToken() })
    }

    @Test
    fun expiredAccessTokenIsRefreshedOnce() {
        val id = signedIn()
        server.accessTokens.clear()
        assertEquals(id, runBlocking { app.graph.authRepository.me() }.id)
    }
}
