/*
 * Saves non-blank JSON under the admin center instructors key; null or blank input removes the
 * key.
 */
package com.elronex.app.data.local

import androidx.datastore.preferences.core.MutablePreferences

internal fun MutablePreferences.applyAdminCenterInstructorsJson(json: String?) {
    if (!json.isNullOrBlank()) {
        this[TokenStore.Keys.ADMIN_CENTER_INSTRUCTORS_JSON] = json
    } else {
        remove(TokenStore.Keys.ADMIN_CENTER_INSTRUCTORS_JSON)
    }
}
