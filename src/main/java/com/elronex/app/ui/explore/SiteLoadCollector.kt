package com.elronex.app.ui.explore

import androidx.compose.runtime.MutableState

internal class SiteLoadCollector(
    private val scope: kotlinx.coroutines.CoroutineScope,
    private val graph: com.elronex.app.AppGraph,
    private val sitesState: MutableState<List<com.elronex.app.data.remote.dto.ExploreDiveSite>>,
    private val loadErrorState: MutableState<String?>
) : kotlinx.coroutines.flow.FlowCollector<String> {

    /**
     * The emitted string is ignored; each emission only triggers a reload. A failure keeps the
     * previous sites, and a later success clears the old error.
     */
    override suspend fun emit(value: String) {
        runCatching { loadDiveSitesForMap(graph) }
            .onSuccess { sites ->
                sitesState.value = sites
                loadErrorState.value = null
            }
            .onFailure { e ->
                loadErrorState.value = e.message
            }
    }
}
