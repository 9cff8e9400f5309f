/*
 * Turns each preferences snapshot into the saved theme name, trimmed and lowercased.
 */
package com.elronex.app.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * A missing key gives an empty string, and " Dark " becomes "dark".
 */
fun Flow<Preferences>.appThemeFlow(): Flow<String> =
    map { prefs -> prefs[TokenStore.Keys.APP_THEME]?.trim()?.lowercase() ?: "" }
