package com.elronex.app.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

// Maps each preferences snapshot to the stored shop orders JSON.
internal class ShopOrdersJsonFlow(
  private val upstream: Flow<Preferences>,
) : Flow<String?> {
  override suspend fun collect(collector: FlowCollector<String?>) {
    // Each collect starts its own upstream collection with a fresh collector, so collectors share
    // no state.
    upstream.collect(ShopOrdersJsonCollector(collector))
  }
}
