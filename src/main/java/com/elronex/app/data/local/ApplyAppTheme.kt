package com.elronex.app.data.local

import androidx.datastore.preferences.core.MutablePreferences

// Only "light" and "dark" are stored; anything else falls back to the system theme.
internal fun MutablePreferences.applyAppTheme(mode: String?) {
    // Matching ignores case, but only the lowercase literals are stored, so "DARK" saves "dark".
    when {
        mode.isNullOrBlank() -> remove(TokenStore.Keys.APP_THEME)
        // An explicit "system" clears the key, like blank input.
        mode.equals("system", ignoreCase = true) -> remove(TokenStore.Keys.APP_THEME)
        mode.equals("light", ignoreCase = true) -> this[TokenStore.Keys.APP_THEME] = "light"
        mode.equals("dark", ignoreCase = true) -> this[TokenStore.Keys.APP_THEME] = "dark"
        else -> remove(TokenStore.Keys.APP_THEME)
    }
}
