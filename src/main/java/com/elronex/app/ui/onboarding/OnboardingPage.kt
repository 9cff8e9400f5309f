/*
 * Describes one onboarding slide by its icon alone; its text is looked up separately.
 */
package com.elronex.app.ui.onboarding

import androidx.compose.ui.graphics.vector.ImageVector

internal data class OnboardingPage(
    val icon: ImageVector,
)
