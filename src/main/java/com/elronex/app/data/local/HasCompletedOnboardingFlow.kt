package com.elronex.app.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

// Emits whether onboarding is done; false when the flag was never stored.
internal class HasCompletedOnboardingFlow(
  private val upstream: Flow<Preferences>,
) : Flow<Boolean> {
  override suspend fun collect(collector: FlowCollector<Boolean>) {
    // Emits once per upstream snapshot, even when this flag itself did not change.
    upstream.collect(HasCompletedOnboardingCollector(collector))
  }
}
