/*
 * Passes the stored shop orders JSON string from each preferences snapshot to the wrapped
 * collector.
 */
package com.elronex.app.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

internal class ShopOrdersJsonCollector(
  private val collector: FlowCollector<String?>,
) : FlowCollector<Preferences> {
  override suspend fun emit(value: Preferences) {
    // The string is forwarded unparsed, or as null when the key is absent.
    collector.emit(value[TokenStore.Keys.SHOP_ORDERS_JSON])
  }
}
