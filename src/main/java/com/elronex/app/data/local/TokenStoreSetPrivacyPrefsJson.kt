package com.elronex.app.data.local

import androidx.datastore.preferences.core.edit

/** Persists the full privacy prefs JSON blob, or clears it when null or blank. */
suspend fun TokenStore.setPrivacyPrefsJson(json: String?) {
    // Whitespace-only input counts as blank, so it clears the stored privacy preferences.
    if (json.isNullOrBlank()) {
        dataStore.edit { it.remove(TokenStore.Keys.PRIVACY_PREFS_JSON) }
    } else {
        dataStore.edit { it[TokenStore.Keys.PRIVACY_PREFS_JSON] = json }
    }
}
