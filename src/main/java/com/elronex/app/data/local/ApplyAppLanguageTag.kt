/*
 * Stores the language tag trimmed and lowercased, so " EN " becomes "en"; null or blank input
 * removes it.
 */
package com.elronex.app.data.local

import androidx.datastore.preferences.core.MutablePreferences

internal fun MutablePreferences.applyAppLanguageTag(tag: String?) {
    if (!tag.isNullOrBlank()) {
        this[TokenStore.Keys.APP_LANGUAGE] = tag.trim().lowercase()
    } else {
        remove(TokenStore.Keys.APP_LANGUAGE)
    }
}
