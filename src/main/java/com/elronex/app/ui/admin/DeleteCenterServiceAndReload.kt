package com.elronex.app.ui.admin

import androidx.compose.runtime.MutableState
import com.elronex.app.AppGraph

/** Deletes a center service; on success bumps [loadGen] to trigger a reload, on failure sets [error]. */
suspend fun deleteCenterServiceAndReload(
    graph: AppGraph,
    id: String,
    loadGen: MutableState<Int>,
    error: MutableState<String?>,
) {
    // On failure loadGen stays unchanged, so no reload follows; a null message falls back to the
    // exception class name.
    runCatching { graph.centerServicesApi().deleteService(id) }.fold(
        onSuccess = { loadGen.value = loadGen.value + 1 },
        onFailure = { e ->
            error.value = userFacingServicesError(graph, e.message ?: e.javaClass.simpleName)
        },
    )
}
