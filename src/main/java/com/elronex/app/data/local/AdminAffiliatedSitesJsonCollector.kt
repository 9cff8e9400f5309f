package com.elronex.app.data.local

import kotlinx.coroutines.flow.FlowCollector

class AdminAffiliatedSitesJsonCollector(
    private val collector: FlowCollector<String?>,
) : FlowCollector<androidx.datastore.preferences.core.Preferences> {
    /**
     * Emits null when the key is absent, and re-emits on every preferences change.
     */
    override suspend fun emit(value: androidx.datastore.preferences.core.Preferences) {
        collector.emit(value[TokenStore.Keys.ADMIN_AFFILIATED_SITES_JSON])
    }
}
