package com.elronex.app.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

// Maps each preferences snapshot to the stored shop products JSON.
internal class ShopProductsJsonFlow(
  private val upstream: Flow<Preferences>,
) : Flow<String?> {
  override suspend fun collect(collector: FlowCollector<String?>) {
    // Nothing is cached between collections; every collect subscribes to upstream anew.
    upstream.collect(ShopProductsJsonCollector(collector))
  }
}
