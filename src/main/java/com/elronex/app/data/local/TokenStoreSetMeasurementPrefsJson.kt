package com.elronex.app.data.local

import androidx.datastore.preferences.core.edit

/** Persists the full measurement prefs JSON blob, or clears it when null or blank. */
suspend fun TokenStore.setMeasurementPrefsJson(json: String?) {
    if (json.isNullOrBlank()) {
        dataStore.edit { it.remove(TokenStore.Keys.MEASUREMENT_PREFS_JSON) }
    } else {
        // The string is stored as given; nothing here checks that it is valid JSON.
        dataStore.edit { it[TokenStore.Keys.MEASUREMENT_PREFS_JSON] = json }
    }
}
