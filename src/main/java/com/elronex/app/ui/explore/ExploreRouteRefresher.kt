/*
 * Triggers a view model refresh on each emitted string and ignores the value itself.
 */
package com.elronex.app.ui.explore

import kotlinx.coroutines.flow.FlowCollector

class ExploreRouteRefresher(private val vm: ExploreViewModel) : FlowCollector<String> {
    override suspend fun emit(value: String) {
        vm.refresh()
    }
}
