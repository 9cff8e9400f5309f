/*
 * Reads the set of user ids that dismissed the welcome from each preferences snapshot and passes
 * it to the wrapped collector.
 */
package com.elronex.app.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

internal class DismissedPostRegistrationProWelcomeCollector(
  private val collector: FlowCollector<Set<String>?>,
) : FlowCollector<Preferences> {
  override suspend fun emit(value: Preferences) {
    // If the key is absent, this emits null rather than an empty set.
    collector.emit(value[TokenStore.Keys.DISMISSED_POST_REGISTRATION_PRO_WELCOME_USER_IDS])
  }
}
