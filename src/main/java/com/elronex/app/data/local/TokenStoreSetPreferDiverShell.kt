/*
 * Stores the diver shell flag; false is written, not removed.
 */
package com.elronex.app.data.local

import androidx.datastore.preferences.core.edit

suspend fun TokenStore.setPreferDiverShell(value: Boolean) {
    dataStore.edit { prefs ->
        prefs[TokenStore.Keys.PREFER_DIVER_SHELL] = value
    }
}
