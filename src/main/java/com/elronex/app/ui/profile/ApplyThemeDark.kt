/*
 * Stores "dark" as the app theme through the graph's token store.
 */
package com.elronex.app.ui.profile

import com.elronex.app.AppGraph

internal suspend fun applyThemeDark(graph: AppGraph) {
    graph.tokenStore.setAppTheme("dark")
}
