package com.elronex.app.ui.onboarding

import androidx.navigation.NavHostController
import com.elronex.app.AppGraph
import com.elronex.app.data.local.setHasCompletedOnboarding

/** Marks onboarding as completed and goes to login, removing onboarding from the back stack. */
internal suspend fun finishOnboardingAgain(graph: AppGraph, nav: NavHostController) {
    // Saved before navigating, so the flag is set even if navigation fails.
    graph.tokenStore.setHasCompletedOnboarding(true)
    nav.navigate("login") {
        // Inclusive also pops onboarding itself, so Back from login leaves the app.
        popUpTo("onboarding") { inclusive = true }
    }
}
