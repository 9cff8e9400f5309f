/*
 * Narrows a Preferences flow to the gear-items JSON string, with one emission per upstream
 * snapshot.
 */
package com.elronex.app.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class AdminGearItemsJsonFlow(
    private val upstream: Flow<Preferences>,
) : Flow<String?> {
    override suspend fun collect(collector: FlowCollector<String?>) {
        // Each collect call starts a fresh upstream collection, and nothing is cached between
        // calls.
        upstream.collect(AdminGearItemsJsonCollector(collector))
    }
}
