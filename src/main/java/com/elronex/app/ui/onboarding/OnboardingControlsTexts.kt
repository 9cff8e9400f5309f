/*
 * Bundles the skip, swipe-hint and get-started strings as one value.
 */
package com.elronex.app.ui.onboarding

internal data class OnboardingControlsTexts(
    val skip: String,
    val swipeHint: String,
    val getStarted: String,
)
