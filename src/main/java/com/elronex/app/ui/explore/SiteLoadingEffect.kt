/*
 * Runs as a suspend lambda on a coroutine scope and writes its results into three Compose states
 * that callers read: the loading flag, the error text and the site list.
 */
package com.elronex.app.ui.explore

import androidx.compose.runtime.MutableState

// Reloads the dive sites, tracking the loading flag and the last error message.
internal class SiteLoadingEffect(
    private val loadingState: MutableState<Boolean>,
    private val loadErrorState: MutableState<String?>,
    private val graph: com.elronex.app.AppGraph,
    private val sitesState: MutableState<List<com.elronex.app.data.remote.dto.ExploreDiveSite>>
) : suspend (kotlinx.coroutines.CoroutineScope) -> Unit {

    override suspend fun invoke(scope: kotlinx.coroutines.CoroutineScope) {
        loadingState.value = true
        // Clearing the old error first stops a retry that succeeds from showing a stale message.
        loadErrorState.value = null
        runCatching { loadDiveSitesForMap(graph) }
            .onSuccess { sites ->
                sitesState.value = sites
                loadingState.value = false
            }
            .onFailure { e ->
                loadErrorState.value = e.message
                // On failure the site list is left untouched, so earlier sites stay beside the
                // error.
                loadingState.value = false
            }
    }
}
