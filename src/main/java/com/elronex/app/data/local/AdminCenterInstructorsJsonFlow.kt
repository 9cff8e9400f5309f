package com.elronex.app.data.local

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class AdminCenterInstructorsJsonFlow(
    private val upstream: Flow<androidx.datastore.preferences.core.Preferences>,
) : Flow<String?> {
    /**
     * Each collect wraps the caller freshly; the upstream is collected anew every time.
     */
    override suspend fun collect(collector: FlowCollector<String?>) {
        upstream.collect(AdminCenterInstructorsJsonCollector(collector))
    }
}
