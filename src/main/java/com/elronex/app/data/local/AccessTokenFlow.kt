/*
 * Maps each preferences snapshot to the stored access token, or null when none is saved.
 */
package com.elronex.app.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

fun Flow<Preferences>.accessTokenFlow(): Flow<String?> = map { it[TokenStore.Keys.ACCESS] }
