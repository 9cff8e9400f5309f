package com.elronex.app.data.local

import androidx.datastore.preferences.core.edit

/** Persists the full partner courses JSON blob, or clears it when null or blank. */
suspend fun TokenStore.setPartnerCoursesJson(json: String?) {
    if (json.isNullOrBlank()) {
        dataStore.edit { it.remove(TokenStore.Keys.PARTNER_COURSES_JSON) }
    } else {
        // This overwrites any previous blob whole, so partial updates must be merged before
        // calling.
        dataStore.edit { it[TokenStore.Keys.PARTNER_COURSES_JSON] = json }
    }
}
