/*
 * Passes a minimum-depth value, including null, to the view model's filter.
 */
package com.elronex.app.ui.explore

class DiveSitesIosMinDepthSetter(
    private val vm: ExploreViewModel,
) : (Double?) -> Unit {
    override fun invoke(d: Double?) = vm.setFilterMinDepth(d)
}
