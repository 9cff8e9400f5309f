/*
 * Forwards each snapshot's LAST_REGISTERED_FCM_TOKEN value as is, null when unset; a change to any
 * other key re-emits it.
 */
package com.elronex.app.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

internal class LastRegisteredFcmTokenCollector(
    private val collector: FlowCollector<String?>,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        collector.emit(value[TokenStore.Keys.LAST_REGISTERED_FCM_TOKEN])
    }
}
