/*
 * Passes a minimum-rating value, including null, to the view model's filter.
 */
package com.elronex.app.ui.explore

class DiveSitesIosMinRatingSetter(
    private val vm: ExploreViewModel,
) : (Double?) -> Unit {
    override fun invoke(d: Double?) = vm.setFilterMinRating(d)
}
