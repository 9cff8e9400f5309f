package com.elronex.app.data.local

import androidx.datastore.preferences.core.edit

/** Persists the full notification prefs JSON blob, or clears it when null or blank. */
suspend fun TokenStore.setNotificationPrefsJson(json: String?) {
    // Each call runs exactly one edit: either the removal or the write.
    if (json.isNullOrBlank()) {
        dataStore.edit { it.remove(TokenStore.Keys.NOTIFICATION_PREFS_JSON) }
    } else {
        dataStore.edit { it[TokenStore.Keys.NOTIFICATION_PREFS_JSON] = json }
    }
}
