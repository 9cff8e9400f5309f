/*
 * Turns each preferences snapshot into the saved app language, trimmed of surrounding whitespace.
 */
package com.elronex.app.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * A missing key yields an empty string rather than null.
 */
fun Flow<Preferences>.appLanguageFlow(): Flow<String> =
    map { prefs -> prefs[TokenStore.Keys.APP_LANGUAGE]?.trim().orEmpty() }
