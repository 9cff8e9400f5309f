package com.elronex.app.ui.profile

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Modifier
import com.elronex.app.elroNexApp
import com.elronex.app.ui.admin.SessionWebView

/** The dive centre's public map, the web page opened with the admin's session. */
class DiveCenterMapActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val token = intent.getStringExtra(EXTRA_TOKEN).orEmpty()
        setContent {
            val root = elroNexApp().graph.tokenStore.rootBaseUrlFlow.collectAsState(null).value ?: return@setContent
            val url = Uri.parse(root).buildUpon().appendPath("map")
                .appendQueryParameter("diveCenterId", intent.getStringExtra(EXTRA_CENTER).orEmpty())
                .appendQueryParameter("userId", intent.getStringExtra(EXTRA_USER).orEmpty())
                .appendQueryParameter("role", intent.getStringExtra(EXTRA_ROLE).orEmpty())
                .build().toString()
            SessionWebView(url, token, Modifier.fillMaxSize())
        }
    }

    companion object {
        const val EXTRA_USER = "userId"
        const val EXTRA_CENTER = "diveCenterId"
        const val EXTRA_ROLE = "role"
        const val EXTRA_TOKEN = "bpSharedToken"

        fun explicitIntent(context: Context, userId: String?, userDiveCenterId: String?, userRole: String?, bpSharedToken: String?): Intent =
            Intent(context, DiveCenterMapActivity::class.java)
                .putExtra(EXTRA_USER, userId)
                .putExtra(EXTRA_CENTER, userDiveCenterId)
                .putExtra(EXTRA_ROLE, userRole)
                .putExtra(EXTRA_TOKEN, bpSharedToken)
    }
}
