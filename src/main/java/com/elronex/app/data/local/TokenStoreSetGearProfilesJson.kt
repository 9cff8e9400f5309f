package com.elronex.app.data.local

import androidx.datastore.preferences.core.edit

/** Persists the full gear profiles JSON blob, or clears it when null or blank. */
suspend fun TokenStore.setGearProfilesJson(json: String?) {
    // Blank input removes the key, so a whitespace-only string is never stored.
    if (json.isNullOrBlank()) {
        dataStore.edit { it.remove(TokenStore.Keys.GEAR_PROFILES_JSON) }
    } else {
        dataStore.edit { it[TokenStore.Keys.GEAR_PROFILES_JSON] = json }
    }
}
