/*
 * Passes a maximum-depth value, including null, to the view model's filter.
 */
package com.elronex.app.ui.explore

class DiveSitesIosMaxDepthSetter(
    private val vm: ExploreViewModel,
) : (Double?) -> Unit {
    override fun invoke(d: Double?) = vm.setFilterMaxDepth(d)
}
