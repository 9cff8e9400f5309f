package com.elronex.app.data.local

import androidx.datastore.preferences.core.MutablePreferences

/** Stores the shop products JSON, or removes it when null or blank. */
suspend fun applyShopProductsJson(preferences: MutablePreferences, json: String?) {
    // Whitespace-only input removes the key, so readers get null instead of blank text.
    if (!json.isNullOrBlank()) {
        preferences[TokenStore.Keys.SHOP_PRODUCTS_JSON] = json
    } else {
        preferences.remove(TokenStore.Keys.SHOP_PRODUCTS_JSON)
    }
}
