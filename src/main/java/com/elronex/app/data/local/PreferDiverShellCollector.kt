/*
 * Emits the PREFER_DIVER_SHELL flag from each Preferences snapshot and substitutes false when the
 * key has never been written, so downstream never sees null.
 */
package com.elronex.app.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class PreferDiverShellCollector(
    private val collector: FlowCollector<Boolean>,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        collector.emit(value[TokenStore.Keys.PREFER_DIVER_SHELL] ?: false)
    }
}
