/*
 * Stores "system" as the app theme through the graph's token store.
 */
package com.elronex.app.ui.profile

import com.elronex.app.AppGraph

internal suspend fun applyThemeSystem(graph: AppGraph) {
    graph.tokenStore.setAppTheme("system")
}
