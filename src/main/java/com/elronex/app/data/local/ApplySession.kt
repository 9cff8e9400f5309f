/*
 * Writes the access token, refresh token and user JSON in one edit, overwriting earlier values
 * with no blank checks.
 */
package com.elronex.app.data.local

import androidx.datastore.preferences.core.MutablePreferences

internal fun MutablePreferences.applySession(access: String, refresh: String, userJson: String) {
    this[TokenStore.Keys.ACCESS] = access
    this[TokenStore.Keys.REFRESH] = refresh
    this[TokenStore.Keys.USER_JSON] = userJson
}
