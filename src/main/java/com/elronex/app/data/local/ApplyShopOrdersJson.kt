package com.elronex.app.data.local

import androidx.datastore.preferences.core.MutablePreferences

/** Stores the shop orders JSON, or removes it when null or blank. */
suspend fun applyShopOrdersJson(preferences: MutablePreferences, json: String?) {
    // A blank string counts as no data, so the key is removed rather than stored.
    if (!json.isNullOrBlank()) {
        preferences[TokenStore.Keys.SHOP_ORDERS_JSON] = json
    } else {
        preferences.remove(TokenStore.Keys.SHOP_ORDERS_JSON)
    }
}
