/*
 * Forwards the API base override from each Preferences snapshot to the wrapped String collector.
 */
package com.elronex.app.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class ApiBaseOverrideCollector(
    private val collector: FlowCollector<String?>,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // When no override is stored, null is emitted.
        collector.emit(value[TokenStore.Keys.API_BASE_OVERRIDE])
    }
}
