package com.elronex.app.data.local

import androidx.datastore.preferences.core.edit

/** Persists the full gear inventory JSON blob, or clears it when null or blank. */
suspend fun TokenStore.setInventoryItemsJson(json: String?) {
    // Each call replaces the whole stored blob; nothing is merged with earlier items.
    if (json.isNullOrBlank()) {
        dataStore.edit { it.remove(TokenStore.Keys.INVENTORY_ITEMS_JSON) }
    } else {
        dataStore.edit { it[TokenStore.Keys.INVENTORY_ITEMS_JSON] = json }
    }
}
