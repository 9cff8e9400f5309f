/*
 * Writes non-blank JSON to the admin affiliated sites key; null, empty or whitespace-only input
 * deletes the entry.
 */
package com.elronex.app.data.local

import androidx.datastore.preferences.core.MutablePreferences

internal fun MutablePreferences.applyAdminAffiliatedSitesJson(json: String?) {
    if (!json.isNullOrBlank()) {
        this[TokenStore.Keys.ADMIN_AFFILIATED_SITES_JSON] = json
    } else {
        remove(TokenStore.Keys.ADMIN_AFFILIATED_SITES_JSON)
    }
}
