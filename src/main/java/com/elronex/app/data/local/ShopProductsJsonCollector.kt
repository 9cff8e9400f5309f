/*
 * Passes the stored shop products JSON string from each preferences snapshot to the wrapped
 * collector.
 */
package com.elronex.app.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

internal class ShopProductsJsonCollector(
  private val collector: FlowCollector<String?>,
) : FlowCollector<Preferences> {
  override suspend fun emit(value: Preferences) {
    // The string is forwarded unparsed, or as null if no products JSON is stored.
    collector.emit(value[TokenStore.Keys.SHOP_PRODUCTS_JSON])
  }
}
