/*
 * Maps each Preferences snapshot to its trimmed APP_LANGUAGE value; a missing key yields an empty
 * string, so downstream never sees null.
 */
package com.elronex.app.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

internal class AppLanguageTagCollector(
    private val collector: FlowCollector<String>,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        collector.emit(value[TokenStore.Keys.APP_LANGUAGE]?.trim().orEmpty())
    }
}
