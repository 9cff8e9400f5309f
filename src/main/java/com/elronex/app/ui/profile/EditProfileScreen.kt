/*
 * Builds the edit-profile screen. Each form field is kept as local Compose state and refilled from
 * the session user whenever that user changes, then all of it is passed to EditProfileRouteContent
 * inside a Scaffold. The camera and gallery launchers hand a chosen image Uri to
 * EditProfileViewModel and then navigate to the avatar crop route. A full-screen dialog lists ISO
 * countries, sorted by their localized names and filtered by the search text, and writes the
 * chosen code into the country field. Helper functions turn country codes and dive-count keys into
 * display labels.
 */
package com.elronex.app.ui.profile

import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.elronex.app.AppGraph
import com.elronex.app.R
import com.elronex.app.data.AuthRepository
import com.elronex.app.data.FeedRepository
import com.elronex.app.ui.main.SessionViewModel
import com.elronex.app.ui.theme.elroNexTopAppBarColors
import java.util.Locale

internal val certificationLevelOptions = listOf(
    "TRY_SCUBA", "OPEN_WATER", "ADVANCED_OPEN_WATER", "RESCUE", "DIVEMASTER", "INSTRUCTOR", "TECHNICAL", "FREEDIVER", "OTHER",
)
internal val certifyingAgencyOptions = listOf("PADI", "SSI", "CMAS", "NAUI", "RAID", "GUE", "OTHER", "NONE_YET")
/**
 * These are API keys, not display text; each key in this list has its own case in
 * localizedOnboardingOption.
 */
internal val totalDivesOptionsList = listOf("0", "1_10", "11_25", "26_50", "51_100", "100_PLUS")

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun EditProfileRoute(
  graph: AppGraph,
  innerNav: NavController,
  sessionVm: SessionViewModel,
) {
  // When the user changes, the screen recomposes and the LaunchedEffect keyed on user.value runs
  // again, which overwrites the form fields.
  val user = sessionVm.user.collectAsState()
  val context = LocalContext.current
  val scope = rememberCoroutineScope()
  // The repositories are remembered so each is built once for this route, not on every
  // recomposition.
  val auth = remember { AuthRepository(graph) }
  val repository = remember { FeedRepository(graph) }
  val snackbarHostState = remember { SnackbarHostState() }
  // Stays empty until the Unit-keyed LaunchedEffect below loads the root URL from the token store.
  val apiRoot = remember { mutableStateOf("") }
  val editProfileVm: EditProfileViewModel = viewModel()
  val readyAvatarUri = editProfileVm.readyAvatarUri.collectAsStateWithLifecycle()
  val showAvatarOptions = remember { mutableStateOf(false) }

  val fullName = remember { mutableStateOf("") }
  val username = remember { mutableStateOf("") }
  val countryCode = remember { mutableStateOf("") }
  val certLevel = remember { mutableStateOf("") }
  val agency = remember { mutableStateOf("") }
  val dives = remember { mutableStateOf("") }
  val showCountryPicker = remember { mutableStateOf(false) }
  var countrySearch by remember { mutableStateOf("") }
  val certExpanded = remember { mutableStateOf(false) }
  val agencyExpanded = remember { mutableStateOf(false) }
  val divesExpanded = remember { mutableStateOf(false) }
  val phone = remember { mutableStateOf("") }
  val bio = remember { mutableStateOf("") }
  val language = remember { mutableStateOf("en") }
  val layoutConfiguration = LocalConfiguration.current
  // The first configured locale controls both the country names and their sort order; the JVM
  // default is used only when that slot is null.
  val layoutLocale = layoutConfiguration.locales[0] ?: Locale.getDefault()
  val countryOptions =
    remember(layoutLocale) { buildCountryOptions(locale = layoutLocale) }
  // Recomputed only when the search text, the option list or the locale changes. With an English
  // locale, the query "ge" keeps names that start with "Ge" and also the code GE.
  val filteredCountries =
    remember(countryOptions, countrySearch, layoutLocale) {
      val q = countrySearch.trim()
      if (q.isBlank()) {
        countryOptions
      } else {
        // Codes from buildCountryOptions are always uppercase, so the code test uppercases the
        // query, while the name test ignores case instead.
        val qUpper = q.uppercase(Locale.ROOT)
        countryOptions.filter { opt ->
          opt.name.startsWith(q, ignoreCase = true) || opt.code.startsWith(qUpper)
        }
      }
    }
  // TakePicture only reports success as a Boolean, so the Uri the photo was written to must be
  // kept here and read back in the callback.
  val pendingCameraAvatar = remember { mutableStateOf<Uri?>(null) }
  val saving = remember { mutableStateOf(false) }

  val takePictureLauncher =
    rememberLauncherForActivityResult(ActivityResultContracts.TakePicture()) { saved ->
      if (saved) {
        // If no Uri is pending, a successful capture does nothing.
        pendingCameraAvatar.value?.let { uri ->
          editProfileVm.startAvatarCropFromSource(uri)
          // launchSingleTop stops a second crop destination from being stacked when the current
          // top entry is already the crop route.
          innerNav.navigate("edit_profile_avatar_crop") { launchSingleTop = true }
        }
      }
    }

  val pickMediaLauncher =
    rememberLauncherForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
      if (uri != null) {
        editProfileVm.startAvatarCropFromSource(uri)
        innerNav.navigate("edit_profile_avatar_crop") { launchSingleTop = true }
      }
    }

  // The Unit key makes this run once, when the route enters composition.
  LaunchedEffect(Unit) {
    apiRoot.value = graph.tokenStore.getRootBaseUrl()
  }

  LaunchedEffect(user.value) {
    // A null user leaves whatever the fields already hold.
    val u = user.value ?: return@LaunchedEffect
    val fn = u.firstName?.trim()?.takeIf { it.isNotEmpty() }
    val ln = u.lastName?.trim()?.takeIf { it.isNotEmpty() }
    // The name parts are trimmed and blank parts dropped. For example, firstName " Ana " with a
    // null lastName gives "Ana", and when both parts are blank displayName() is used.
    fullName.value = listOfNotNull(fn, ln).joinToString(" ").ifBlank { u.displayName() }
    // A missing key, or a value that is not a String, gives "".
    username.value = u.diverProfile?.get("username") as? String ?: ""
    countryCode.value = u.countryCode ?: ""
    // The value in the diverProfile map takes priority over the user's top-level
    // certificationLevel.
    certLevel.value =
      (u.diverProfile?.get("certificationLevel") as? String)
        ?: u.certificationLevel.orEmpty()
    // Falls back to the first entry of the certifyingAgencies list; an empty list or a first entry
    // that is not a String gives "".
    agency.value =
      (u.diverProfile?.get("certifyingAgency") as? String)
        ?: (u.diverProfile?.get("certifyingAgencies") as? List<*>)?.firstOrNull() as? String
        ?: ""
    dives.value = u.diverProfile?.get("totalDivesRange") as? String ?: ""
    phone.value = u.phone.orEmpty()
    bio.value = u.bio.orEmpty()
    // A null or blank language becomes "en".
    language.value = u.language?.trim()?.takeIf { it.isNotBlank() } ?: "en"
  }

  // Opening the picker always starts with an empty search.
  LaunchedEffect(showCountryPicker.value) {
    if (showCountryPicker.value) {
      countrySearch = ""
    }
  }

  // EditProfileRouteContent takes the state holders and returns a lambda, which is then called
  // with the Scaffold's content padding.
  Scaffold(
    topBar = {
      TopAppBar(
        title = { Text(stringResource(R.string.profile_edit_title)) },
        navigationIcon = { InnerNavBackButton(innerNav)() },
        colors = elroNexTopAppBarColors(),
      )
    },
    snackbarHost = {
      SnackbarHost(hostState = snackbarHostState)
    },
  ) { inner ->
    EditProfileRouteContent(
      user, showAvatarOptions, pickMediaLauncher, context, takePictureLauncher, scope, pendingCameraAvatar,
      snackbarHostState, apiRoot, readyAvatarUri, repository, auth, sessionVm, editProfileVm, innerNav, fullName,
      username, layoutLocale, countryCode, showCountryPicker, certExpanded, certLevel, agencyExpanded, agency,
      divesExpanded, dives, phone, bio, language, saving,
    )(inner)
  }

  // The dialog is composed only while the flag is true. usePlatformDefaultWidth = false lets it
  // use the full screen width.
  if (showCountryPicker.value) {
    Dialog(
      onDismissRequest = { showCountryPicker.value = false },
      properties = DialogProperties(usePlatformDefaultWidth = false),
    ) {
      Scaffold(
        topBar = {
          TopAppBar(
            title = {},
            navigationIcon = {
              IconButton(onClick = { showCountryPicker.value = false }) {
                Icon(Icons.Default.Close, contentDescription = null)
              }
            },
          )
        },
      ) { inner ->
        Column(Modifier.padding(inner).fillMaxSize()) {
          OutlinedTextField(
            value = countrySearch,
            onValueChange = { countrySearch = it },
            modifier = Modifier.fillMaxWidth().padding(16.dp),
            singleLine = true,
          )
          LazyColumn(Modifier.fillMaxSize()) {
            // Keying rows by code lets Compose keep each row's identity as the filter adds and
            // removes entries.
            items(filteredCountries, key = { it.code }) { opt ->
              Text(
                text = "${opt.name} (${opt.code})",
                modifier =
                  Modifier.fillMaxWidth()
                    .clickable {
                      // Choosing a row only sets the code and closes the dialog; the search text
                      // is cleared the next time the picker opens.
                      countryCode.value = opt.code
                      showCountryPicker.value = false
                    }
                    .padding(horizontal = 16.dp, vertical = 12.dp),
              )
            }
          }
        }
      }
    }
  }
  }

/**
 * Codes are trimmed and uppercased, and only two-letter, all-letter codes are kept. Names come
 * from the given locale and fall back to the code when blank, and the list is sorted by lowercased
 * name, so DE with an English locale sorts as "germany".
 */
private fun buildCountryOptions(locale: Locale): List<CountryOption> =
  Locale.getISOCountries()
    .asSequence()
    .map { code -> code.trim().uppercase(Locale.ROOT) }
    .filter { it.length == 2 && it.all(Char::isLetter) }
    .map { code ->
      val name =
        Locale("", code).getDisplayCountry(locale).ifBlank { code }
      CountryOption(code = code, name = name)
    }
    .sortedWith(compareBy<CountryOption> { it.name.lowercase(locale) })
    .toList()

/**
 * Uppercases with the given locale and returns "" for codes shorter than two characters. For
 * example, " de " with an English locale yields "Germany (DE)".
 */
internal fun countryLabel(code: String, locale: Locale): String {
  val cc = code.trim().uppercase(locale)
  if (cc.length < 2) return ""
  val name = Locale("", cc).getDisplayCountry(locale).ifBlank { cc }
  return "$name ($cc)"
}

@Composable
private fun localizedOnboardingOption(apiValue: String): String =
  when (apiValue) {
    "0" -> stringResource(R.string.onboarding_opt_range_0)
    "1_10" -> stringResource(R.string.onboarding_opt_range_1_10)
    "11_25" -> stringResource(R.string.onboarding_opt_range_11_25)
    "26_50" -> stringResource(R.string.onboarding_opt_range_26_50)
    "51_100" -> stringResource(R.string.onboarding_opt_range_51_100)
    "100_PLUS" -> stringResource(R.string.onboarding_opt_range_100_plus)
    "NONE_YET" -> stringResource(R.string.onboarding_opt_none_yet)
    else -> DiveProfileCatalogLabels.englishCatalogValue(apiValue)
  }
