/*
 * Builds the profile area's settings screens on one shared shell: SettingsPage gives each screen a
 * title, a back button and a scrolling padded column, which SectionHeader and the radio-style
 * ChoiceRow fill. Each screen reads its current value from a flow on graph.tokenStore and writes a
 * new value back from a coroutine launched by the click. The selection on screen follows the
 * stored flow when it emits again, not local state. Measurement, notification and privacy choices
 * are stored as JSON objects, decoded by readPrefs with the graph's Gson and re-encoded whole on
 * each change, so stored keys this code doesn't list survive a write.
 */
package com.elronex.app.ui.profile

import androidx.appcompat.app.AppCompatDelegate
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.core.os.LocaleListCompat
import androidx.navigation.NavController
import com.elronex.app.AppGraph
import com.elronex.app.R
import com.elronex.app.data.local.setMeasurementPrefsJson
import com.elronex.app.data.local.setNotificationPrefsJson
import com.elronex.app.data.local.setPrivacyPrefsJson
import com.elronex.app.ui.main.SessionViewModel
import com.elronex.app.ui.theme.IosDesign
import com.elronex.app.ui.theme.elroNexTopAppBarColors
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch

/** A settings page: title, back, and a scrolling column. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun SettingsPage(title: String, innerNav: NavController, content: @Composable ColumnScope.() -> Unit) {
    // The scaffold's insets are applied before verticalScroll and the design padding after it, so
    // the scrolling area stops at the top bar while the screen padding scrolls with the content.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(title) },
                navigationIcon = { SettingsBackButton(innerNav)() },
                colors = elroNexTopAppBarColors(),
            )
        },
    ) { inner ->
        Column(
            Modifier.padding(inner).fillMaxSize().verticalScroll(rememberScrollState()).padding(IosDesign.screenPadding),
            content = content,
        )
    }
}

@Composable
private fun SectionHeader(text: String) {
    Text(text, Modifier.padding(top = 12.dp, bottom = 6.dp), style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
}

@Composable
private fun ChoiceRow(label: String, selected: Boolean, onClick: () -> Unit) {
    // The whole row and the radio button share one handler, so a tap on the label or on the button
    // selects the option.
    Row(Modifier.fillMaxWidth().clickable(onClick = onClick).padding(vertical = 4.dp), verticalAlignment = Alignment.CenterVertically) {
        RadioButton(selected = selected, onClick = onClick)
        Text(label)
    }
}

/** About, the certification level and the API root override (the server the app talks to). */
@Composable
fun SettingsRoute(graph: AppGraph, vm: SessionViewModel, innerNav: NavController) {
    val context = LocalContext.current
    // The scope is tied to this screen's composition, so leaving the screen cancels a save or open
    // that is still running.
    val scope = rememberCoroutineScope()
    val user by vm.user.collectAsState()
    // Null both before the store first emits and when no override is saved; the field shows either
    // case as empty text.
    val override by graph.tokenStore.apiBaseOverrideFlow.collectAsState(initial = null)
    var url by remember { mutableStateOf("") }
    // The field keeps its own text so typing isn't overwritten; this effect re-syncs it only when
    // the stored override changes, as it does after Save.
    LaunchedEffect(override) { url = override.orEmpty() }
    SettingsPage(stringResource(R.string.screen_settings), innerNav) {
        SectionHeader(stringResource(R.string.settings_about_section))
        Text(stringResource(R.string.settings_about_body))
        // getPackageInfo can throw and versionName can be null; either case shows an empty
        // version.
        val version = runCatching { context.packageManager.getPackageInfo(context.packageName, 0).versionName }.getOrNull().orEmpty()
        Text(stringResource(R.string.settings_version_format, version), style = MaterialTheme.typography.bodySmall)
        // A string certification level inside the diverProfile map wins over the top-level field;
        // a missing or non-string value there falls through to the top-level one.
        val cert = (user?.diverProfile?.get("certificationLevel") as? String) ?: user?.certificationLevel
        if (!cert.isNullOrBlank()) {
            SectionHeader(stringResource(R.string.settings_account_section))
            // Catalog codes become English labels, e.g. "OPEN_WATER" shows as "Open Water" and
            // "PADI" stays as is; free text shows as typed.
            Text("${stringResource(R.string.settings_cert_level)}: ${DiveProfileCatalogLabels.englishCatalogValue(cert)}")
        }
        SectionHeader(stringResource(R.string.profile_debug_api_title))
        Text(stringResource(R.string.profile_debug_api_hint), style = MaterialTheme.typography.bodySmall)
        OutlinedTextField(
            value = url,
            onValueChange = { url = it },
            modifier = Modifier.fillMaxWidth(),
            label = { Text(stringResource(R.string.profile_debug_url_label)) },
            placeholder = { Text(stringResource(R.string.settings_debug_api_placeholder)) },
            singleLine = true,
        )
        // A blank field removes the override, so the built-in root applies again.
        Button(onClick = { scope.launch { graph.tokenStore.setApiBaseOverride(url) } }, modifier = Modifier.padding(top = 8.dp)) {
            Text(stringResource(R.string.profile_debug_save_url))
        }
        TextButton(onClick = { scope.launch { openRootBaseUrl(graph, context) } }) {
            Text(stringResource(R.string.settings_open_api_root_debug))
        }
    }
}

@Composable
fun AppearanceSettingsRoute(graph: AppGraph, innerNav: NavController) {
    val scope = rememberCoroutineScope()
    // Starting at "" marks the system row until the stored theme arrives.
    val theme by graph.tokenStore.appThemeFlow.collectAsState(initial = "")
    SettingsPage(stringResource(R.string.profile_appearance_label), innerNav) {
        SectionHeader(stringResource(R.string.settings_appearance_section))
        // Anything but "light" or "dark" follows the system, as MainActivity reads it.
        ChoiceRow(stringResource(R.string.settings_theme_system), theme != "light" && theme != "dark") { scope.launch { applyThemeSystem(graph) } }
        ChoiceRow(stringResource(R.string.settings_theme_light), theme == "light") { scope.launch { applyThemeLight(graph) } }
        ChoiceRow(stringResource(R.string.settings_theme_dark), theme == "dark") { scope.launch { applyThemeDark(graph) } }
    }
}

/**
 * The order here is the order on screen; each tag is both stored and handed to LocaleListCompat,
 * so it must be a valid BCP 47 language tag.
 */
private val languages = listOf(
    "" to R.string.settings_language_system,
    "en" to R.string.settings_language_en,
    "es" to R.string.settings_language_es,
    "fr" to R.string.settings_language_fr,
    "ar" to R.string.settings_language_ar,
    "ru" to R.string.settings_language_ru,
    "de" to R.string.settings_language_de,
    "zh" to R.string.settings_language_zh,
)

@Composable
fun LanguageSettingsRoute(graph: AppGraph, innerNav: NavController) {
    val scope = rememberCoroutineScope()
    // Starting at "" selects the system row before the stored tag arrives, since that row's tag is
    // also "".
    val current by graph.tokenStore.appLanguageTagFlow.collectAsState(initial = "")
    SettingsPage(stringResource(R.string.profile_language_label), innerNav) {
        languages.forEach { (tag, label) ->
            ChoiceRow(stringResource(label), current == tag) {
                scope.launch {
                    // Stored before the locale change, which can recreate the activity; "" is the system language.
                    graph.tokenStore.setAppLanguageTag(tag)
                    // An empty tag yields an empty locale list, which AppCompat treats as a return
                    // to the system locales.
                    AppCompatDelegate.setApplicationLocales(LocaleListCompat.forLanguageTags(tag))
                }
            }
        }
    }
}

/** The unit system, kept on the device as {"units": "metric" | "imperial"}. */
@Composable
fun MeasurementUnitsRoute(graph: AppGraph, innerNav: NavController) {
    val scope = rememberCoroutineScope()
    val json by graph.tokenStore.measurementPrefsJsonFlow.collectAsState(initial = null)
    // Decoded again on each recomposition from the latest JSON; null or unreadable JSON gives an
    // empty map, which shows metric.
    val prefs = readPrefs(graph, json)
    var changed by remember { mutableStateOf(false) }
    SettingsPage(stringResource(R.string.screen_measurement_units), innerNav) {
        listOf("metric" to R.string.settings_units_metric, "imperial" to R.string.settings_units_imperial).forEach { (units, label) ->
            ChoiceRow(stringResource(label), (prefs["units"] ?: "metric") == units) {
                scope.launch {
                    // Adding the pair replaces only "units" and keeps every other stored key.
                    graph.tokenStore.setMeasurementPrefsJson(graph.gson.toJson(prefs + ("units" to units)))
                    // Set only after the write finishes, so the notice appears once the new units
                    // are stored; tapping the option that is already selected saves again and
                    // still shows the notice.
                    changed = true
                }
            }
        }
        Text(stringResource(R.string.settings_units_footer), style = MaterialTheme.typography.bodySmall)
    }
    // The notice stays up until it is dismissed or OK is tapped, both of which clear the flag.
    if (changed) {
        AlertDialog(
            onDismissRequest = { changed = false },
            confirmButton = { TextButton(onClick = { changed = false }) { Text(stringResource(R.string.common_ok)) } },
            title = { Text(stringResource(R.string.settings_units_changed_title)) },
            text = { Text(stringResource(R.string.settings_units_changed_body)) },
        )
    }
}

@Composable
fun NotificationSettingsRoute(graph: AppGraph, innerNav: NavController) {
    TogglesPage(
        graph, innerNav, stringResource(R.string.screen_notification_settings), graph.tokenStore.notificationPrefsJsonFlow,
        listOf(
            "push" to R.string.settings_notif_push,
            "messages" to R.string.settings_notif_messages,
            "booking" to R.string.settings_notif_booking,
            "friends" to R.string.settings_notif_friends,
        ),
    ) { graph.tokenStore.setNotificationPrefsJson(it) }
}

@Composable
fun PrivacySettingsRoute(graph: AppGraph, innerNav: NavController) {
    TogglesPage(
        graph, innerNav, stringResource(R.string.screen_privacy_settings), graph.tokenStore.privacyPrefsJsonFlow,
        listOf(
            "publicProfile" to R.string.settings_privacy_public_profile,
            "friendSearch" to R.string.settings_privacy_friend_search,
            "location" to R.string.settings_privacy_location,
            "logbook" to R.string.settings_privacy_logbook,
        ),
    ) { graph.tokenStore.setPrivacyPrefsJson(it) }
}

/**
 * Any parse failure, including JSON that isn't an object or the literal null, gives an empty map
 * instead of an exception.
 */
@Suppress("UNCHECKED_CAST")
private fun readPrefs(graph: AppGraph, json: String?): Map<String, Any?> =
    json?.let { runCatching { graph.gson.fromJson(it, Map::class.java) as Map<String, Any?> }.getOrNull() } ?: emptyMap()

/** Switches kept as one JSON object of booleans; a switch never set is on. */
@Composable
private fun TogglesPage(
    graph: AppGraph,
    innerNav: NavController,
    title: String,
    flow: Flow<String?>,
    keys: List<Pair<String, Int>>,
    save: suspend (String) -> Unit,
) {
    val scope = rememberCoroutineScope()
    // Starting at null gives an empty map, so every switch shows on until the stored JSON arrives.
    val json by flow.collectAsState(initial = null)
    val prefs = readPrefs(graph, json)
    SettingsPage(title, innerNav) {
        keys.forEach { (key, label) ->
            Row(Modifier.fillMaxWidth().padding(vertical = 6.dp), verticalAlignment = Alignment.CenterVertically) {
                Text(stringResource(label), Modifier.weight(1f))
                Switch(
                    checked = prefs[key] != false,
                    onCheckedChange = { on -> scope.launch { save(graph.gson.toJson(prefs + (key to on))) } },
                )
            }
        }
    }
}
