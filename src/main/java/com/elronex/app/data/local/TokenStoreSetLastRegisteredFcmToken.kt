/*
 * Records the last registered FCM token in one edit, removing the key for a null or blank token.
 */
package com.elronex.app.data.local

import androidx.datastore.preferences.core.edit

suspend fun TokenStore.setLastRegisteredFcmToken(token: String?) {
    dataStore.edit { prefs ->
        if (token.isNullOrBlank()) {
            prefs.remove(TokenStore.Keys.LAST_REGISTERED_FCM_TOKEN)
        } else {
            prefs[TokenStore.Keys.LAST_REGISTERED_FCM_TOKEN] = token
        }
    }
}
