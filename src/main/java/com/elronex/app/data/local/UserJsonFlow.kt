/*
 * Maps each preferences snapshot to the stored user JSON text, unparsed, or null when absent.
 */
package com.elronex.app.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

fun Flow<Preferences>.userJsonFlow(): Flow<String?> = map { it[TokenStore.Keys.USER_JSON] }
