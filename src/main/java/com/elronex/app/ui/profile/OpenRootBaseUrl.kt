/*
 * Reads the stored root base URL and asks Android to open it with an ACTION_VIEW intent.
 */
package com.elronex.app.ui.profile

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.elronex.app.AppGraph

internal suspend fun openRootBaseUrl(
    graph: AppGraph,
    context: Context,
) {
    val s = graph.tokenStore.getRootBaseUrl()
    // Failures to launch a viewer are ignored.
    runCatching {
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(s)))
    }
}
