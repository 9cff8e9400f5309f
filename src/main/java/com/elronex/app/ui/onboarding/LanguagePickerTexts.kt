/*
 * Bundles the title, subtitle and continue-button label as one value.
 */
package com.elronex.app.ui.onboarding

internal data class LanguagePickerTexts(
    val title: String,
    val subtitle: String,
    val continueLabel: String,
)
