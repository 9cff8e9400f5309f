/*
 * Passes the PRIVACY_PREFS_JSON string of every Preferences snapshot downstream, and emits null
 * when no value is stored for that key.
 */
package com.elronex.app.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class PrivacyPrefsJsonCollector(
    private val collector: FlowCollector<String?>,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        collector.emit(value[TokenStore.Keys.PRIVACY_PREFS_JSON])
    }
}
