/*
 * Maps each preferences snapshot to the stored refresh token, or null when absent.
 */
package com.elronex.app.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

fun Flow<Preferences>.refreshTokenFlow(): Flow<String?> = map { it[TokenStore.Keys.REFRESH] }
