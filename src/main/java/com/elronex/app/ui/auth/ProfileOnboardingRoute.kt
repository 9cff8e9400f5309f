/*
 * Profile onboarding data and its entry screen. The lists hold the raw option values saved to the
 * profile, and the localize functions turn those values into display text. Small pure helpers
 * normalize and validate usernames, split a full name and label a country code.
 * ProfileOnboardingRoute creates every piece of step state as a remembered MutableState and hands
 * all of it to ProfileOnboardingContent. It also draws a country picker over the scaffold whenever
 * showCountryPicker is set. The picker writes the chosen ISO code back into the shared country
 * state.
 */
package com.elronex.app.ui.auth

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.FilterChip
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.elronex.app.AppGraph
import com.elronex.app.R
import java.util.Locale

// The raw API values the profile stores (display labels come from localizeOnboardingOption).
internal val certLevels = listOf(
    "TRY_SCUBA", "OPEN_WATER", "ADVANCED_OPEN_WATER", "RESCUE", "DIVEMASTER", "INSTRUCTOR", "TECHNICAL", "FREEDIVER", "OTHER",
)
/**
 * Agency names have no translations; localizeOnboardingOption shows them unchanged, except OTHER
 * and NONE_YET.
 */
internal val agencies = listOf("PADI", "SSI", "CMAS", "NAUI", "RAID", "GUE", "OTHER", "NONE_YET")
/**
 * Each range key has its own label resource in localizeOnboardingOption.
 */
internal val ranges = listOf("0", "1_10", "11_25", "26_50", "51_100", "100_PLUS")
/**
 * Each key starts as true in the route's privacy map.
 */
private val privacyKeys = listOf(
    "profile_photo", "location", "certification", "dive_count", "last_dive", "logbook", "equipment", "buddy_status", "contact_options",
)

/** Lowercase, no leading "@", no spaces around. */
internal fun normalizedUsername(raw: String): String = raw.trim().removePrefix("@").lowercase(Locale.ROOT)

/** 3-30 of a-z, 0-9, "." and "_". */
internal fun isValidUsername(username: String): Boolean = Regex("[a-z0-9._]{3,30}").matches(username)

/** First word as first name, the rest as last name. */
internal fun splitName(name: String): Pair<String, String> =
    name.trim().split(Regex("\\s+"), limit = 2).let { it[0] to it.getOrElse(1) { "" } }

/** "Malta (MT)"; "" for no code. */
internal fun countryLabel(code: String, locale: Locale): String {
    // Trims and uppercases the code, so " mt " becomes "MT", shown as "Malta (MT)" in an English
    // locale. A code shorter than 2 characters yields "". A blank display name falls back to the
    // code itself.
    val cc = code.trim().uppercase(Locale.ROOT)
    if (cc.length < 2) return ""
    return Locale("", cc).getDisplayCountry(locale).ifBlank { cc } + " ($cc)"
}

/**
 * "OTHER" is shared by the certification and agency lists and maps to the common "other" label.
 * Unknown values fall through to the raw text.
 */
@Composable
internal fun localizeOnboardingOption(option: String): String = when (option) {
    "TRY_SCUBA" -> stringResource(R.string.onboarding_opt_try_scuba)
    "OPEN_WATER" -> stringResource(R.string.onboarding_opt_open_water)
    "ADVANCED_OPEN_WATER" -> stringResource(R.string.onboarding_opt_advanced_open_water)
    "RESCUE" -> stringResource(R.string.onboarding_opt_rescue)
    "DIVEMASTER" -> stringResource(R.string.onboarding_opt_divemaster)
    "INSTRUCTOR" -> stringResource(R.string.onboarding_opt_instructor)
    "TECHNICAL" -> stringResource(R.string.onboarding_opt_technical)
    "FREEDIVER" -> stringResource(R.string.onboarding_opt_freediver)
    "NONE_YET" -> stringResource(R.string.onboarding_opt_none_yet)
    "OTHER" -> stringResource(R.string.common_other)
    "0" -> stringResource(R.string.onboarding_opt_range_0)
    "1_10" -> stringResource(R.string.onboarding_opt_range_1_10)
    "11_25" -> stringResource(R.string.onboarding_opt_range_11_25)
    "26_50" -> stringResource(R.string.onboarding_opt_range_26_50)
    "51_100" -> stringResource(R.string.onboarding_opt_range_51_100)
    "100_PLUS" -> stringResource(R.string.onboarding_opt_range_100_plus)
    else -> option // agency names (PADI, SSI ...) are shown as they are
}

/**
 * Any key not matched, including an unknown one, gets the contact-options label.
 */
@Composable
internal fun localizePrivacyKey(key: String): String = stringResource(
    when (key) {
        "profile_photo" -> R.string.onboarding_privacy_profile_photo
        "location" -> R.string.onboarding_privacy_location
        "certification" -> R.string.onboarding_privacy_certification
        "dive_count" -> R.string.onboarding_privacy_dive_count
        "last_dive" -> R.string.onboarding_privacy_last_dive
        "logbook" -> R.string.onboarding_privacy_logbook
        "equipment" -> R.string.onboarding_privacy_equipment
        "buddy_status" -> R.string.onboarding_privacy_buddy_status
        else -> R.string.onboarding_privacy_contact_options
    },
)

/**
 * A thin wrapper that passes the label as a Text into FilterChip.
 */
@Composable
internal fun StepChip(label: String, selected: Boolean, modifier: Modifier, onClick: () -> Unit) {
    FilterChip(selected = selected, onClick = onClick, label = { Text(label) }, modifier = modifier)
}

/**
 * Resolves the text through the application context, so a coroutine can call it without a
 * composable context.
 */
internal suspend fun showIncompleteProfileError(snackbarHostState: SnackbarHostState, graph: AppGraph) {
    snackbarHostState.showSnackbar(graph.application.getString(R.string.onboarding_err_fill_required))
}

/** Profile onboarding in three steps (basics, diving, privacy); saving marks it done and opens main. */
@Composable
fun ProfileOnboardingRoute(nav: NavHostController, graph: AppGraph) {
    val snackbar = remember { SnackbarHostState() }
    val locale = LocalConfiguration.current.locales[0]
    // A snapshot state map, so toggling a key recomposes the readers; every key from privacyKeys
    // starts as true.
    val privacy = remember { mutableStateMapOf<String, Boolean>().apply { privacyKeys.forEach { put(it, true) } } }
    // Step index that starts at the first step, 0.
    val step = remember { mutableIntStateOf(0) }
    val displayName = remember { mutableStateOf("") }
    val username = remember { mutableStateOf("") }
    val country = remember { mutableStateOf("") }
    val showCountryPicker = remember { mutableStateOf(false) }
    val city = remember { mutableStateOf("") }
    val certLevel = remember { mutableStateOf("") }
    val certAgency = remember { mutableStateOf("") }
    val divesRange = remember { mutableStateOf("") }
    val saving = remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()
    // ProfileOnboardingContent returns a function of the padding values, which is called right
    // away with the scaffold's padding.
    Scaffold(snackbarHost = { SnackbarHost(snackbar) }) { pad ->
        ProfileOnboardingContent(
            scope, graph, privacy, graph.authRepository, nav, step, displayName, username, locale, country,
            showCountryPicker, city, snackbar, certLevel, certAgency, divesRange, saving,
        )(pad)
    }
    // Drawn after the Scaffold, so the dialog appears over the whole screen.
    if (showCountryPicker.value) {
        CountryPickerDialog(locale, onDismiss = { showCountryPicker.value = false }) {
            // Stores the ISO code, not the display name, and closes the picker.
            country.value = it
            showCountryPicker.value = false
        }
    }
}

@Composable
private fun CountryPickerDialog(locale: Locale, onDismiss: () -> Unit, onPick: (String) -> Unit) {
    var query by remember { mutableStateOf("") }
    // Built once per locale. Names are localized and sorted by their lowercase form in that
    // locale.
    val countries = remember(locale) {
        Locale.getISOCountries().map { it to Locale("", it).getDisplayCountry(locale) }.sortedBy { it.second.lowercase(locale) }
    }
    // The only button closes the dialog; a country is picked by tapping its row.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { TextButton(onClick = onDismiss) { Text(stringResource(R.string.common_cancel)) } },
        text = {
            Column {
                OutlinedTextField(
                    value = query,
                    onValueChange = { query = it },
                    label = { Text(stringResource(R.string.onboarding_country_search)) },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth(),
                )
                LazyColumn(Modifier.height(360.dp)) {
                    // The trimmed query is matched anywhere in the display name, ignoring case, so
                    // an empty query lists every country and "land" finds Finland and Iceland.
                    // Codes are not searched.
                    items(countries.filter { it.second.contains(query.trim(), ignoreCase = true) }) { (code, name) ->
                        Text(name, Modifier.fillMaxWidth().clickable { onPick(code) }.padding(vertical = 12.dp))
                    }
                }
            }
        },
    )
}
