/*
 * From a fresh install, continues past the language page, skips the marketing intro, and checks
 * that the app lands on login with intro onboarding recorded in the token store.
 */
package com.elronex.app.auth

import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.elronex.app.AppHarness
import com.elronex.app.R
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.junit.Test

class OnboardingTest : AppHarness() {
    @Test
    fun languageThenIntroThenSkipEndsAtLogin() {
        launch()
        waitForText(string(R.string.onboarding_language_title))
        compose.onNodeWithText(string(R.string.onboarding_continue)).performClick()
        settle()
        waitForText(string(R.string.onboarding_marketing_title_1))
        compose.onNodeWithText(string(R.string.onboarding_skip)).performClick()
        settle()
        waitForText(string(R.string.auth_login_title))
        // Skipping counts as completing the intro.
        assertTrue(runBlocking { app.graph.tokenStore.hasCompletedOnboarding() })
    }
}
