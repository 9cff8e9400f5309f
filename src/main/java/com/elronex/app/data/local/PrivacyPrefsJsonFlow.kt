/*
 * Each collect subscribes to the wrapped Preferences flow and maps every snapshot to its
 * PRIVACY_PREFS_JSON string with PrivacyPrefsJsonCollector.
 */
package com.elronex.app.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class PrivacyPrefsJsonFlow(
    private val flow: Flow<Preferences>,
) : Flow<String?> {
    override suspend fun collect(collector: FlowCollector<String?>) {
        flow.collect(PrivacyPrefsJsonCollector(collector))
    }
}
