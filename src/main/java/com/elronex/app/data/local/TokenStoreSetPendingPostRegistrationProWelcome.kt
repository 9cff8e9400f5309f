/*
 * Sets or clears the pending post-registration welcome flag.
 */
package com.elronex.app.data.local

import androidx.datastore.preferences.core.edit

suspend fun TokenStore.setPendingPostRegistrationProWelcome(pending: Boolean) {
    dataStore.edit { prefs ->
        if (pending) {
            prefs[TokenStore.Keys.PENDING_POST_REGISTRATION_PRO_WELCOME] = true
        } else {
            // Removing the key, not storing false, leaves it absent when cleared.
            prefs.remove(TokenStore.Keys.PENDING_POST_REGISTRATION_PRO_WELCOME)
        }
    }
}
