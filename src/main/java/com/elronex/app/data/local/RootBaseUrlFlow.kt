/*
 * Wraps a Preferences flow as a Flow<String?>: it collects upstream once per collect call and
 * emits the API_BASE_OVERRIDE value through RootBaseUrlCollector, repeating unchanged values.
 */
package com.elronex.app.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class RootBaseUrlFlow(
    private val flow: Flow<Preferences>,
) : Flow<String?> {
    override suspend fun collect(collector: FlowCollector<String?>) {
        flow.collect(RootBaseUrlCollector(collector))
    }
}
