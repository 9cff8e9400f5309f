/*
 * Exposes that flag as a Flow<Boolean>: each collect subscribes to the upstream Preferences flow
 * and emits one Boolean per snapshot through PendingPostRegistrationProWelcomeCollector.
 */
package com.elronex.app.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class PendingPostRegistrationProWelcomeFlow(
    private val flow: Flow<Preferences>,
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        flow.collect(PendingPostRegistrationProWelcomeCollector(collector))
    }
}
