package com.elronex.app.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

// Emits the ids of users who dismissed the post-registration pro welcome.
internal class DismissedPostRegistrationProWelcomeFlow(
  private val upstream: Flow<Preferences>,
) : Flow<Set<String>?> {
  override suspend fun collect(collector: FlowCollector<Set<String>?>) {
    // Emits null, not an empty set, when the key has never been written.
    upstream.collect(DismissedPostRegistrationProWelcomeCollector(collector))
  }
}
