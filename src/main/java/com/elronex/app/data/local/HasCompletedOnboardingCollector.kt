/*
 * Maps each preferences snapshot to the onboarding-completed flag for the wrapped collector.
 */
package com.elronex.app.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

internal class HasCompletedOnboardingCollector(
  private val collector: FlowCollector<Boolean>,
) : FlowCollector<Preferences> {
  /**
   * Each snapshot yields exactly one emission, even when the flag is unchanged.
   */
  override suspend fun emit(value: Preferences) {
    collector.emit(value[TokenStore.Keys.HAS_COMPLETED_ONBOARDING] ?: false)
  }
}
