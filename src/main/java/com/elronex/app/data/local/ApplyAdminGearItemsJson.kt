/*
 * Saves non-blank JSON under the admin gear items key; null or blank input clears the entry.
 */
package com.elronex.app.data.local

import androidx.datastore.preferences.core.MutablePreferences

internal fun MutablePreferences.applyAdminGearItemsJson(json: String?) {
    if (!json.isNullOrBlank()) {
        this[TokenStore.Keys.ADMIN_GEAR_ITEMS_JSON] = json
    } else {
        remove(TokenStore.Keys.ADMIN_GEAR_ITEMS_JSON)
    }
}
