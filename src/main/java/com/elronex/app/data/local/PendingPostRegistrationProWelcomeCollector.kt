/*
 * Reduces each snapshot to a Boolean that is true only when PENDING_POST_REGISTRATION_PRO_WELCOME
 * is stored as true, so a missing key emits false.
 */
package com.elronex.app.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class PendingPostRegistrationProWelcomeCollector(
    private val collector: FlowCollector<Boolean>,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        collector.emit(value[TokenStore.Keys.PENDING_POST_REGISTRATION_PRO_WELCOME] == true)
    }
}
