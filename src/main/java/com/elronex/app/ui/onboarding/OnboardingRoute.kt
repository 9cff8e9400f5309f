/*
 * Runs first-time onboarding in two phases held in local state: a language list, then a four-page
 * intro pager. Texts come from a Context localized to the chosen tag, so the screens preview a
 * language before it is applied. Skip and Get started both call finish, which applies a changed
 * language and then ends onboarding. Slides, titles and bodies are parallel lists read by the same
 * page index.
 */
package com.elronex.app.ui.onboarding

import android.content.Context
import android.content.res.Configuration
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.MenuBook
import androidx.compose.material.icons.filled.Explore
import androidx.compose.material.icons.filled.Groups
import androidx.compose.material.icons.filled.ScubaDiving
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.elronex.app.AppGraph
import com.elronex.app.R
import java.util.Locale
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The pager page count comes from this list.
 */
private val slides = listOf(
    OnboardingPage(Icons.Filled.Explore),
    OnboardingPage(Icons.AutoMirrored.Filled.MenuBook),
    OnboardingPage(Icons.Filled.Groups),
    OnboardingPage(Icons.Filled.ScubaDiving),
)
/**
 * titles[i] and bodies[i] belong to slides[i]; the three lists must have the same length.
 */
private val titles = listOf(
    R.string.onboarding_marketing_title_1, R.string.onboarding_marketing_title_2,
    R.string.onboarding_marketing_title_3, R.string.onboarding_marketing_title_4,
)
private val bodies = listOf(
    R.string.onboarding_marketing_body_1, R.string.onboarding_marketing_body_2,
    R.string.onboarding_marketing_body_3, R.string.onboarding_marketing_body_4,
)
/**
 * Pairs a language tag with its display-name resource; these tags also decide which device
 * languages count as offered.
 */
private val languages = listOf(
    "en" to R.string.onboarding_language_en, "de" to R.string.onboarding_language_de,
    "fr" to R.string.onboarding_language_fr, "es" to R.string.onboarding_language_es,
    "ru" to R.string.onboarding_language_ru, "ar" to R.string.onboarding_language_ar,
    "zh" to R.string.onboarding_language_zh,
)

/**
 * A page's title and body, already resolved in the chosen language.
 */
internal class OnboardingPagerTexts(val title: String, val body: String)

/** The app's resources in the language being picked, so the screens preview it before it is applied. */
@Composable
private fun localized(tag: String): Context {
    val context = LocalContext.current
    return remember(context, tag) {
        if (tag.isBlank()) context
        else context.createConfigurationContext(Configuration(context.resources.configuration).apply { setLocale(Locale.forLanguageTag(tag)) })
    }
}

/**
 * The index must be valid for titles and bodies.
 */
@Composable
internal fun onboardingPagerTexts(tag: String, index: Int): OnboardingPagerTexts =
    localized(tag).let { OnboardingPagerTexts(it.getString(titles[index]), it.getString(bodies[index])) }

/** First start: the language pick, then the intro pager; Skip or Get started end onboarding at login. */
@Composable
fun OnboardingRoute(nav: NavHostController, graph: AppGraph) {
    // Tied to this composition; finish relies on NonCancellable to outlive it.
    val scope = rememberCoroutineScope()
    // Stays empty until the start language loads, and localized treats blank as "use the current
    // context".
    val languageTag = remember { mutableStateOf("") }
    // The language shown at the start: the stored one, else the device's if offered, else English.
    var startTag by remember { mutableStateOf<String?>(null) }
    // Plain remember, so a configuration change brings the language list back.
    var languagePicked by remember { mutableStateOf(false) }
    // Start tag example: with nothing stored, a device set to "de" starts on German, while one set
    // to "pt" starts on "en".
    LaunchedEffect(Unit) {
        val start = graph.tokenStore.getAppLanguageTag().ifBlank {
            Locale.getDefault().language.takeIf { l -> languages.any { it.first == l } } ?: "en"
        }
        startTag = start
        // Only fills the choice when it is still blank, so a tap made before loading finished is
        // kept.
        if (languageTag.value.isBlank()) languageTag.value = start
    }
    // The picker and control texts use this context, but the language names in the list come from
    // stringResource in the app's current locale.
    val context = localized(languageTag.value)

    // A picked language is applied only at the end: applying it can recreate the activity.
    fun finish() = scope.launch {
        // finishOnboarding still runs if applying the language recreates the activity and cancels
        // the scope.
        withContext(NonCancellable) {
            // Applies only when the start tag has loaded and differs from the choice; if the start
            // is still null, nothing is applied.
            if (startTag != null && languageTag.value != startTag) applyLanguage(graph, languageTag.value)
            finishOnboarding(graph, nav)
        }
    }

    Surface(Modifier.fillMaxSize()) {
        // The language phase returns early; the pager below is built only after Continue.
        if (!languagePicked) {
            val texts = LanguagePickerTexts(
                context.getString(R.string.onboarding_language_title),
                context.getString(R.string.onboarding_language_subtitle),
                context.getString(R.string.onboarding_continue),
            )
            Column(Modifier.fillMaxSize().padding(24.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text(texts.title, style = MaterialTheme.typography.headlineMedium, fontWeight = FontWeight.Bold)
                Text(texts.subtitle, color = MaterialTheme.colorScheme.onSurfaceVariant)
                // The list scrolls between the titles and the button, which stays in view.
                Column(Modifier.weight(1f).verticalScroll(rememberScrollState())) {
                    for ((tag, name) in languages) {
                        Row(
                            Modifier.fillMaxWidth().clickable { languageTag.value = tag },
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            // The radio button and the whole row both set the tag, so either
                            // target selects it.
                            RadioButton(selected = languageTag.value == tag, onClick = { languageTag.value = tag })
                            Text(stringResource(name))
                        }
                    }
                }
                // Continue only switches phase; the chosen tag is stored and applied later, in
                // finish.
                Button(onClick = { languagePicked = true }, modifier = Modifier.fillMaxWidth()) {
                    Text(texts.continueLabel)
                }
            }
            // Ends this Surface content, so the pager code below does not run in the language
            // phase.
            return@Surface
        }
        val texts = OnboardingControlsTexts(
            context.getString(R.string.onboarding_skip),
            context.getString(R.string.onboarding_swipe_hint),
            context.getString(R.string.onboarding_get_started),
        )
        // Created only in the pager phase, so it starts on page 0 when Continue is pressed.
        val pager = rememberPagerState { slides.size }
        Column(Modifier.fillMaxSize().padding(24.dp), horizontalAlignment = Alignment.CenterHorizontally) {
            // Skip can end onboarding from any page.
            TextButton(onClick = { finish() }, modifier = Modifier.align(Alignment.End)) { Text(texts.skip) }
            // Each page gets the language state, so page texts follow the chosen tag.
            HorizontalPager(pager, Modifier.weight(1f)) { index -> OnboardingPagerItem(slides, languageTag, index) }
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), modifier = Modifier.padding(16.dp)) {
                // One dot per slide; only the current page's dot uses the primary colour.
                for (i in slides.indices) {
                    val color = if (i == pager.currentPage) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.outlineVariant
                    Box(Modifier.size(8.dp).clip(CircleShape).background(color))
                }
            }
            // The last page swaps the swipe hint for Get started, which calls the same finish as
            // Skip.
            if (pager.currentPage == slides.lastIndex) {
                Button(onClick = { finish() }, modifier = Modifier.fillMaxWidth()) { Text(texts.getStarted) }
            } else {
                Text(texts.swipeHint, color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
        }
    }
}
