/*
 * Shared pieces of the add-dive-log form: composables for titles, cards, text fields, a read-only
 * dropdown and select rows, plus helpers that work outside the UI. The field composables write
 * each keystroke straight into a MutableState<String> owned by the caller, so the form keeps raw
 * text and parses nothing here. applyNearestDiveSiteFromGps runs a coroutine on the caller's scope
 * and reports through three setters: busy, error, and chosen site. The picker helpers return
 * lambdas. Each select action writes the picked item into shared state and then resets the
 * add-section state to null.
 */
package com.elronex.app.ui.logbook

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material3.Card
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBoxScope
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.MenuAnchorType
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import com.elronex.app.R
import com.elronex.app.data.ExploreRepository
import com.elronex.app.data.remote.dto.ExploreDiveSite
import com.elronex.app.ui.theme.IosDesign
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
internal fun LogbookFormSectionTitle(text: String) {
    Text(text, style = MaterialTheme.typography.titleSmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
}

/**
 * Stretches the card to full width and pads its content by 12dp; children run in ColumnScope, so
 * they stack vertically.
 */
@Composable
internal fun LogbookFormCard(content: @Composable ColumnScope.() -> Unit) {
    Card(Modifier.fillMaxWidth(), shape = IosDesign.cardCorner) {
        Column(Modifier.padding(12.dp), content = content)
    }
}

/** Depths and duration, typed as numbers and kept as the texts typed. */
@Composable
internal fun ColumnScope.DiveDetailsCardContent(
    maxDepth: MutableState<String>,
    avgDepth: MutableState<String>,
    duration: MutableState<String>,
) {
    // Each field stores exactly what was typed, including empty or non-numeric text; no validation
    // happens in this composable.
    LabeledField(stringResource(R.string.logbook_max_depth_label), maxDepth.value) { maxDepth.value = it }
    LabeledField(stringResource(R.string.logbook_avg_depth_label), avgDepth.value) { avgDepth.value = it }
    LabeledField(stringResource(R.string.logbook_duration_label), duration.value) { duration.value = it }
}

/** A one-line numeric field with its label. */
@Composable
internal fun LabeledField(label: String, value: String, onValueChange: (String) -> Unit) {
    // KeyboardType.Decimal only picks the soft keyboard layout; a hardware keyboard or paste can
    // still pass any text to onValueChange.
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        label = { Text(label) },
        singleLine = true,
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
        modifier = Modifier.fillMaxWidth(),
    )
}

/**
 * The anchor field is read-only (PrimaryNotEditable), so its onValueChange is a no-op and it only
 * opens the menu. Picking an item stores the pair's key, not its label, in currentState.
 * currentSelection is passed in separately, so the caller decides what text the anchor shows for
 * that key.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun ExposedDropdownMenuBoxScope.CurrentMenuContent(
    currentSelection: String,
    currentMenuExpandedState: MutableState<Boolean>,
    currentOptions: List<Pair<String, Int>>,
    currentState: MutableState<String>,
) {
    OutlinedTextField(
        value = currentSelection,
        onValueChange = {},
        readOnly = true,
        trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = currentMenuExpandedState.value) },
        modifier = Modifier.fillMaxWidth().menuAnchor(MenuAnchorType.PrimaryNotEditable),
    )
    ExposedDropdownMenu(
        expanded = currentMenuExpandedState.value,
        onDismissRequest = { currentMenuExpandedState.value = false },
    ) {
        // In each pair, first is the value written to currentState and second is a string resource
        // id used only for display.
        currentOptions.forEach { (key, label) ->
            DropdownMenuItem(
                text = { Text(stringResource(label)) },
                onClick = {
                    currentState.value = key
                    currentMenuExpandedState.value = false
                },
            )
        }
    }
}

/** A tappable row showing a label and the chosen value, or "select" when nothing is chosen. */
@Composable
internal fun LogbookSelectRow(label: String, value: String?, onClick: () -> Unit) {
    // clickable comes before padding, so the touch target includes the 10dp vertical padding.
    Row(
        Modifier.fillMaxWidth().clickable(onClick = onClick).padding(vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(label, style = MaterialTheme.typography.bodyLarge, modifier = Modifier.weight(1f))
        // Only null counts as "nothing chosen" and gets the muted select prompt; an empty string
        // is shown as-is in the primary color.
        Text(
            value ?: stringResource(R.string.logbook_select_action),
            style = MaterialTheme.typography.bodyMedium,
            color = if (value == null) MaterialTheme.colorScheme.onSurfaceVariant else MaterialTheme.colorScheme.primary,
        )
        // The chevron is decorative, so its null description keeps screen readers from announcing
        // it.
        Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, contentDescription = null)
    }
}

/**
 * The caller's modifier is kept and fillMaxWidth is appended to it, so every DiveTextField fills
 * its row.
 */
@Composable
internal fun DiveTextField(
    label: String,
    value: String,
    onValueChange: (String) -> Unit,
    modifier: Modifier = Modifier,
    hint: String? = null,
    readOnly: Boolean = false,
    singleLine: Boolean = true,
    minLines: Int = 1,
) {
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        label = { Text(label) },
        placeholder = hint?.let { { Text(it) } },
        readOnly = readOnly,
        singleLine = singleLine,
        minLines = minLines,
        modifier = modifier.fillMaxWidth(),
    )
}

@Composable
internal fun AddDiveLogScreenNavigationIcon(onDismiss: () -> Unit) {
    IconButton(onClick = onDismiss) {
        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = stringResource(R.string.common_back))
    }
}

/**
 * Checks only fine location. A grant of coarse location alone returns false.
 */
internal fun hasPreciseLocationPermission(context: Context): Boolean =
    ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED

/** Looks up the device's last fix and picks the nearest dive site to it, reporting through the setters. */
internal fun applyNearestDiveSiteFromGps(
    context: Context,
    exploreRepo: ExploreRepository,
    scope: CoroutineScope,
    setResolving: (Boolean) -> Unit,
    setError: (String?) -> Unit,
    setSite: (ExploreDiveSite?) -> Unit,
) {
    // Clears any earlier error and raises the busy flag before launching, so the UI shows progress
    // before the coroutine first runs.
    setError(null)
    setResolving(true)
    scope.launch {
        try {
            val pos = lastKnownLatLngLookup(context)
            // The nearest-site lookup runs only when a position was found; with no position, site
            // stays null and the when below reports the missing fix.
            val site = pos?.let { nearestDiveSiteLookup(exploreRepo, it.first, it.second) }
            when {
                // The first match wins. No position gives the no-fix message, a position without a
                // nearby site gives the no-site message, and only a found site calls setSite.
                // setSite is never called with null here, so a failed attempt leaves any earlier
                // choice in place.
                pos == null -> setError(context.getString(R.string.logbook_location_error_no_fix))
                site == null -> setError(context.getString(R.string.logbook_gps_no_nearby_dive_site))
                else -> setSite(site)
            }
        } catch (e: Exception) {
            // Errors thrown by either lookup end up here; the exception's message is shown when it
            // has one, otherwise the no-fix text.
            setError(e.message ?: context.getString(R.string.logbook_location_error_no_fix))
        } finally {
            // Runs on success and on every error, so the busy flag always drops.
            setResolving(false)
        }
    }
}

// Rows of the directory pickers (DiveSiteItem, DiveCenterItem).
internal fun DiveSiteHeadline(site: ExploreDiveSite): @Composable () -> Unit = { Text(site.name) }
internal fun DiveSiteSupporting(subtitle: String): @Composable () -> Unit = { Text(subtitle) }
internal fun DiveCenterHeadline(c: ExploreDiveSite): @Composable () -> Unit = { Text(c.name) }
internal fun DiveCenterSupporting(subtitle: String): @Composable () -> Unit = { Text(subtitle) }

/**
 * Nothing happens until the returned lambda is invoked. A tap stores the site, empties the site
 * search text, and resets the add-section state to null.
 */
internal fun DiveSiteSelectAction(
    site: ExploreDiveSite,
    selectedDiveSiteState: MutableState<ExploreDiveSite?>,
    addSectionState: MutableState<String?>,
    siteSearchState: MutableState<String>,
): () -> Unit = {
    selectedDiveSiteState.value = site
    siteSearchState.value = ""
    addSectionState.value = null
}

/**
 * Does the same for a center, but leaves any search text alone.
 */
internal fun DiveCenterSelectAction(
    c: ExploreDiveSite,
    selectedDiveCenterState: MutableState<ExploreDiveSite?>,
    addSectionState: MutableState<String?>,
): () -> Unit = {
    selectedDiveCenterState.value = c
    addSectionState.value = null
}

/** "City, region, country" of a directory center, skipping blank parts. */
internal fun ExploreDiveSite.diveCenterDirectorySupportingLine(): String =
    listOf(locationLabel.orEmpty(), region, country).filter { it.isNotBlank() }.distinct().joinToString(", ")

/**
 * Keeps only id and name; the draft carries no location fields.
 */
internal fun ExploreDiveSite.toDraft(): DiveCenterDraft = DiveCenterDraft(id = id, name = name)
