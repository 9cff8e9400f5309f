/*
 * Saves non-blank JSON under the admin shop drafts key; null or blank input clears the entry.
 */
package com.elronex.app.data.local

import androidx.datastore.preferences.core.MutablePreferences

internal fun MutablePreferences.applyAdminShopDraftsJson(json: String?) {
    if (!json.isNullOrBlank()) {
        this[TokenStore.Keys.ADMIN_SHOP_DRAFTS_JSON] = json
    } else {
        remove(TokenStore.Keys.ADMIN_SHOP_DRAFTS_JSON)
    }
}
