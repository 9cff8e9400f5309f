/*
 * Opens the stored root base URL with an ACTION_VIEW intent.
 */
package com.elronex.app.ui.main

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.elronex.app.AppGraph

private suspend fun openRootBaseUrl(graph: AppGraph, ctx: Context) {
    val url = graph.tokenStore.getRootBaseUrl()
    // Launch failures, such as no activity able to handle the URL, are silently swallowed.
    runCatching {
        ctx.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }
}
