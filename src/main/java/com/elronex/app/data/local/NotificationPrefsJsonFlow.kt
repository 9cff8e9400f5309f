/*
 * Turns a Preferences flow into a String? flow: each collect subscribes upstream once and passes
 * every snapshot through NotificationPrefsJsonCollector.
 */
package com.elronex.app.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class NotificationPrefsJsonFlow(
    private val flow: Flow<Preferences>,
) : Flow<String?> {
    override suspend fun collect(collector: FlowCollector<String?>) {
        flow.collect(NotificationPrefsJsonCollector(collector))
    }
}
