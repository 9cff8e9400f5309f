/*
 * Maps each Preferences snapshot to the string stored under NOTIFICATION_PREFS_JSON, and sends
 * null downstream when that key has no value.
 */
package com.elronex.app.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class NotificationPrefsJsonCollector(
    private val collector: FlowCollector<String?>,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        collector.emit(value[TokenStore.Keys.NOTIFICATION_PREFS_JSON])
    }
}
