/*
 * Adapts a Preferences flow into a Flow<Boolean> by collecting upstream and routing each snapshot
 * through PreferDiverShellCollector, one Boolean per emission.
 */
package com.elronex.app.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class PreferDiverShellFlow(
    private val flow: Flow<Preferences>,
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        flow.collect(PreferDiverShellCollector(collector))
    }
}
