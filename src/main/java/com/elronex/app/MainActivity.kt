package com.elronex.app

import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Surface
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.core.os.LocaleListCompat
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.elronex.app.ui.RootNav
import com.elronex.app.ui.theme.ElroNexTheme
import kotlinx.coroutines.runBlocking

class MainActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        val graph = elroNexApp().graph
        // Reapply the saved in-app locale before Compose starts.
        runBlocking {
            val tag = graph.tokenStore.getAppLanguageTag()
            // A blank tag means no saved choice, and the system locale stays.
            if (tag.isNotBlank()) {
                AppCompatDelegate.setApplicationLocales(LocaleListCompat.forLanguageTags(tag))
            }
        }
        // super.onCreate runs only after the locale is applied, so the activity is created with
        // that locale and is not recreated to pick it up.
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        // Launch may itself be a deep link: route it once, not again when a configuration change
        // recreates the activity with the same intent.
        if (savedInstanceState == null) deliverDeepLink(intent)
        setContent {
            // Until the store emits, the value is "", so the first frame follows the system theme.
            // Any value other than "dark" or "light" also follows the system.
            val appTheme by graph.tokenStore.appThemeFlow.collectAsStateWithLifecycle("")
            val systemDark = isSystemInDarkTheme()
            val dark = when (appTheme) {
                "dark" -> true
                "light" -> false
                else -> systemDark
            }
            ElroNexTheme(useDark = dark) {
                Surface(Modifier.fillMaxSize()) { RootNav(graph) }
            }
        }
    }

    // A new intent delivered to the existing activity is routed here as well.
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replaces the launch intent so later reads of intent see this one.
        setIntent(intent)
        deliverDeepLink(intent)
    }

    /** Passes the intent's data URI, if any, to the app's deep-link handler. */
    private fun deliverDeepLink(intent: Intent?) {
        // Intents without a data URI are ignored.
        val uri = intent?.data ?: return
        elroNexApp().handleDeepLink(uri)
    }
}
