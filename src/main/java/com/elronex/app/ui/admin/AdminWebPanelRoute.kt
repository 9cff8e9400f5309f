package com.elronex.app.ui.admin

import android.annotation.SuppressLint
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.navigation.NavController
import com.elronex.app.AppGraph
import com.elronex.app.R
import com.elronex.app.data.remote.dto.UserDto
import com.elronex.app.ui.theme.elroNexTopAppBarColors

/** A web page opened with the session's bearer token, so the site knows who is signed in. */
@SuppressLint("SetJavaScriptEnabled")
@Composable
internal fun SessionWebView(url: String, token: String, modifier: Modifier = Modifier) {
    AndroidView(
        factory = { ctx ->
            WebView(ctx).apply {
                settings.javaScriptEnabled = true
                settings.domStorageEnabled = true
                webViewClient = WebViewClient()
                loadUrl(url, mapOf("Authorization" to "Bearer $token"))
            }
        },
        modifier = modifier,
    )
}

/** The web admin panel (super admins): the site's root, opened with the session. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AdminWebPanelRoute(graph: AppGraph, nav: NavController, user: UserDto?) {
    val token = graph.tokenStore.accessTokenFlow.collectAsState(null).value
    val root = graph.tokenStore.rootBaseUrlFlow.collectAsState(null).value
    Scaffold(
        topBar = { TopAppBar(title = { Text(stringResource(R.string.admin_web_panel_title)) }, colors = elroNexTopAppBarColors()) },
    ) { padding ->
        if (user == null || token.isNullOrBlank()) {
            Column(
                Modifier.fillMaxSize().padding(padding).padding(24.dp),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text(stringResource(R.string.admin_web_panel_no_session), style = MaterialTheme.typography.titleMedium)
                Text(stringResource(R.string.admin_web_panel_no_session_hint), style = MaterialTheme.typography.bodySmall)
            }
        } else if (root != null) {
            SessionWebView(root, token, Modifier.fillMaxSize().padding(padding))
        }
    }
}
