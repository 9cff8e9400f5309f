/*
 * Saves non-blank JSON, untrimmed, under the admin bookings key; null or blank input removes that
 * key.
 */
package com.elronex.app.data.local

import androidx.datastore.preferences.core.MutablePreferences

internal fun MutablePreferences.applyAdminBookingsJson(json: String?) {
    if (!json.isNullOrBlank()) {
        this[TokenStore.Keys.ADMIN_BOOKINGS_JSON] = json
    } else {
        remove(TokenStore.Keys.ADMIN_BOOKINGS_JSON)
    }
}
