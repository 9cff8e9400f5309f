/*
 * Stores "light" as the app theme through the graph's token store.
 */
package com.elronex.app.ui.profile

import com.elronex.app.AppGraph

internal suspend fun applyThemeLight(graph: AppGraph) {
    graph.tokenStore.setAppTheme("light")
}
