package com.elronex.app.data.local

import kotlinx.coroutines.flow.FlowCollector

class ApiBaseOverrideCollector(
    private val collector: FlowCollector<String?>,
) : FlowCollector<androidx.datastore.preferences.core.Preferences> {
    /**
     * Null means no override is stored; repeats on unrelated preference changes.
     */
    override suspend fun emit(value: androidx.datastore.preferences.core.Preferences) {
        collector.emit(value[TokenStore.Keys.API_BASE_OVERRIDE])
    }
}
