package com.elronex.app.ui.onboarding

import androidx.appcompat.app.AppCompatDelegate
import androidx.core.os.LocaleListCompat
import com.elronex.app.AppGraph

/** Stores the language tag and also updates [AppCompatDelegate] application locales. */
internal suspend fun applyLanguage(graph: AppGraph, tag: String) {
    // Stored before the locale change, which can recreate the activity.
    graph.tokenStore.setAppLanguageTag(tag)
    AppCompatDelegate.setApplicationLocales(LocaleListCompat.forLanguageTags(tag))
}
