package com.elronex.app.ui.admin

import com.elronex.app.data.remote.dto.ExploreDiveSite

/**
 * The admin shop sheet: either adding a new shop or editing [Edit.shop].
 */
internal sealed class AdminShopSheet {
    /**
     * A data object, so every Add compares equal and carries no shop.
     */
    data object Add : AdminShopSheet()
    data class Edit(val shop: ExploreDiveSite) : AdminShopSheet()
}
