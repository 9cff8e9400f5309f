package com.elronex.app.data.local

import androidx.datastore.preferences.core.edit

/** Persists the full inventory tickets JSON blob, or clears it when null or blank. */
suspend fun TokenStore.setInventoryTicketsJson(json: String?) {
    // Null, empty and whitespace-only input all clear the key instead of being stored.
    if (json.isNullOrBlank()) {
        dataStore.edit { it.remove(TokenStore.Keys.INVENTORY_TICKETS_JSON) }
    } else {
        dataStore.edit { it[TokenStore.Keys.INVENTORY_TICKETS_JSON] = json }
    }
}
