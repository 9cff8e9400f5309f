package com.elronex.app.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

// Emits whether the dive editor is enabled; true when the flag was never stored.
internal class DiveEditorEnabledFlow(
  private val upstream: Flow<Preferences>,
) : Flow<Boolean> {
  override suspend fun collect(collector: FlowCollector<Boolean>) {
    // Equal consecutive values are not filtered, so every preferences snapshot re-emits the flag.
    upstream.collect(DiveEditorEnabledCollector(collector))
  }
}
