/*
 * Each collect runs the upstream Preferences flow once and maps every emitted snapshot to its
 * PARTNER_COURSES_JSON string through PartnerCoursesJsonCollector.
 */
package com.elronex.app.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class PartnerCoursesJsonFlow(
    private val flow: Flow<Preferences>,
) : Flow<String?> {
    override suspend fun collect(collector: FlowCollector<String?>) {
        flow.collect(PartnerCoursesJsonCollector(collector))
    }
}
