package com.elronex.app.ui.admin

import androidx.compose.runtime.MutableState
import androidx.navigation.NavController
import com.elronex.app.data.remote.dto.ExploreDiveSite
import com.elronex.app.ui.navigation.InnerRoutes

/**
 * Implements () -> Unit so an instance can be passed directly wherever a click callback is
 * expected.
 */
internal class ShopClickAction(
    private val shop: ExploreDiveSite,
    private val innerNav: NavController,
    private val sheet: MutableState<AdminShopSheet?>,
) : () -> Unit {

    // Local drafts open the edit sheet; other shops open their public page.
    override fun invoke() {
        if (isLocalShopDraft(shop)) {
            sheet.value = AdminShopSheet.Edit(shop)
        } else {
            innerNav.navigate(InnerRoutes.shopPublic(shop.id))
        }
    }
}
