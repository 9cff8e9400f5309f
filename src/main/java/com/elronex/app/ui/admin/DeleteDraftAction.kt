/*
 * A click callback that asks the view model to delete the captured shop's draft by its id.
 */
package com.elronex.app.ui.admin

import com.elronex.app.data.remote.dto.ExploreDiveSite

internal class DeleteDraftAction(
    private val model: AdminShopsViewModel,
    private val shop: ExploreDiveSite,
) : () -> Unit {

    override fun invoke() {
        model.deleteDraft(shop.id)
    }
}
