/*
 * Maps each preferences snapshot to the dive editor flag for the wrapped collector.
 */
package com.elronex.app.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

internal class DiveEditorEnabledCollector(
  private val collector: FlowCollector<Boolean>,
) : FlowCollector<Preferences> {
  /**
   * Repeats are not filtered, so every upstream snapshot yields one emission.
   */
  override suspend fun emit(value: Preferences) {
    collector.emit(value[TokenStore.Keys.DIVE_EDITOR_ENABLED] ?: true)
  }
}
