package com.elronex.app.data.local

import kotlinx.coroutines.flow.FlowCollector

class AdminGearItemsJsonCollector(
    private val collector: FlowCollector<String?>,
) : FlowCollector<androidx.datastore.preferences.core.Preferences> {
    /**
     * Emits null when the key is absent, and re-emits on every preferences change.
     */
    override suspend fun emit(value: androidx.datastore.preferences.core.Preferences) {
        collector.emit(value[TokenStore.Keys.ADMIN_GEAR_ITEMS_JSON])
    }
}
