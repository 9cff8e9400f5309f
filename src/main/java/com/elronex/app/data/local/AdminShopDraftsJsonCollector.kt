/*
 * Forwards the shop-drafts JSON entry from each Preferences snapshot to the wrapped String
 * collector.
 */
package com.elronex.app.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class AdminShopDraftsJsonCollector(
    private val collector: FlowCollector<String?>,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // An absent key is forwarded as null.
        collector.emit(value[TokenStore.Keys.ADMIN_SHOP_DRAFTS_JSON])
    }
}
