/*
 * Trims a non-blank URL, passes it through mediaOriginBaseUrl and stores that result as the API
 * base override; null or blank removes it.
 */
package com.elronex.app.data.local

import androidx.datastore.preferences.core.MutablePreferences
import com.elronex.app.util.mediaOriginBaseUrl

internal fun MutablePreferences.applyApiBaseOverride(url: String?) {
    if (!url.isNullOrBlank()) {
        this[TokenStore.Keys.API_BASE_OVERRIDE] = mediaOriginBaseUrl(url.trim())
    } else {
        remove(TokenStore.Keys.API_BASE_OVERRIDE)
    }
}
