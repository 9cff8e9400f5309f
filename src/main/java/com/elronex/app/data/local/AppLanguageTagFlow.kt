/*
 * Turns a Preferences flow into a non-null language-tag flow by wrapping each caller in a new
 * AppLanguageTagCollector per collect.
 */
package com.elronex.app.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class AppLanguageTagFlow(
    private val source: Flow<Preferences>,
) : Flow<String> {
    override suspend fun collect(collector: FlowCollector<String>) {
        source.collect(AppLanguageTagCollector(collector))
    }
}
