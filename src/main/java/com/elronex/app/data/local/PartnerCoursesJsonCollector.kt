/*
 * Forwards the PARTNER_COURSES_JSON string from every Preferences snapshot to the wrapped
 * collector, or null when the key is unset.
 */
package com.elronex.app.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class PartnerCoursesJsonCollector(
    private val collector: FlowCollector<String?>,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        collector.emit(value[TokenStore.Keys.PARTNER_COURSES_JSON])
    }
}
