package com.elronex.app.ui.explore

import android.content.Context
import android.net.Uri
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.elronex.app.AppGraph
import com.elronex.app.R
import com.elronex.app.ui.theme.elroNexTopAppBarColors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** What a contribution proposes: a new dive site, or a correction of an existing one. */
sealed interface DiveSiteContributionMode {
    data object NewSite : DiveSiteContributionMode
    data class Correction(val siteId: String) : DiveSiteContributionMode
}

private fun String.toNumberOrNull(): Double? = trim().replace(',', '.').toDoubleOrNull()

/** Sends the form (photos first); on success shows "sent" and closes, otherwise puts the message in [errorText]. */
internal fun sendDiveSiteContribution(
    canSend: Boolean,
    scope: CoroutineScope,
    sending: MutableState<Boolean>,
    graph: AppGraph,
    context: Context,
    errorText: MutableState<String?>,
    mode: DiveSiteContributionMode,
    messageText: MutableState<String>,
    photoUris: MutableState<List<Uri>>,
    newLat: MutableState<String>,
    newLng: MutableState<String>,
    depthMinText: MutableState<String>,
    depthMaxText: MutableState<String>,
    newName: MutableState<String>,
    newCountry: MutableState<String>,
    newRegion: MutableState<String>,
    newDescription: MutableState<String>,
    siteTypes: MutableState<Set<String>>,
    difficultyLevel: MutableState<Int>,
    waterTempMinText: MutableState<String>,
    waterTempMaxText: MutableState<String>,
    accessShore: MutableState<Boolean>,
    accessBoat: MutableState<Boolean>,
    marineLife: MutableState<List<String>>,
    onDismiss: () -> Unit,
) {
    if (!canSend || sending.value) return
    val body = mapOf(
        "type" to if (mode is DiveSiteContributionMode.Correction) "correction" else "new_site",
        "siteId" to (mode as? DiveSiteContributionMode.Correction)?.siteId,
        "message" to messageText.value.trim(),
        "name" to newName.value.trim().ifEmpty { null },
        "country" to newCountry.value.trim().ifEmpty { null },
        "region" to newRegion.value.trim().ifEmpty { null },
        "description" to newDescription.value.trim().ifEmpty { null },
        "latitude" to newLat.value.toNumberOrNull(),
        "longitude" to newLng.value.toNumberOrNull(),
        "depthMin" to depthMinText.value.toNumberOrNull(),
        "depthMax" to depthMaxText.value.toNumberOrNull(),
        "siteTypes" to siteTypes.value.toList(),
        "difficulty" to difficultyLevel.value,
        "waterTempMin" to waterTempMinText.value.toNumberOrNull(),
        "waterTempMax" to waterTempMaxText.value.toNumberOrNull(),
        "accessShore" to accessShore.value,
        "accessBoat" to accessBoat.value,
        "marineLife" to marineLife.value,
    )
    scope.launch {
        sending.value = true
        errorText.value = null
        runCatching { graph.exploreRepository.sendDiveSiteContribution(context, body, photoUris.value) }
            .onSuccess {
                Toast.makeText(context, R.string.dive_site_contribution_sent, Toast.LENGTH_SHORT).show()
                onDismiss()
            }
            .onFailure { errorText.value = it.message ?: context.getString(R.string.common_error) }
        sending.value = false
    }
}

@Composable
internal fun SendButtonLabel(sending: MutableState<Boolean>) {
    if (sending.value) CircularProgressIndicator(Modifier.size(18.dp), strokeWidth = 2.dp)
    else Text(stringResource(R.string.dive_site_contribution_send))
}

private val SITE_TYPES = listOf(
    "reef" to R.string.explore_reef,
    "wreck" to R.string.explore_wreck,
    "cave" to R.string.explore_cave,
    "drift" to R.string.dive_site_type_drift,
    "wall" to R.string.dive_site_type_wall,
    "shore" to R.string.dive_site_type_shore,
    "boat" to R.string.dive_site_type_boat,
    "other" to R.string.dive_site_type_other,
)

private val LEVELS = listOf(R.string.explore_beginner, R.string.explore_intermediate, R.string.explore_advanced, R.string.explore_expert)

/**
 * Full-screen form for a new dive site (name, country, coordinates required) or a correction (message required),
 * with photos; Send is in the top bar.
 */
@OptIn(ExperimentalMaterial3Api::class, ExperimentalLayoutApi::class)
@Composable
fun DiveSiteContributionScreen(graph: AppGraph, mode: DiveSiteContributionMode, onDismiss: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val sending = remember { mutableStateOf(false) }
    val errorText = remember { mutableStateOf<String?>(null) }
    val message = remember { mutableStateOf("") }
    val photos = remember { mutableStateOf<List<Uri>>(emptyList()) }
    val lat = remember { mutableStateOf("") }
    val lng = remember { mutableStateOf("") }
    val depthMin = remember { mutableStateOf("") }
    val depthMax = remember { mutableStateOf("") }
    val name = remember { mutableStateOf("") }
    val country = remember { mutableStateOf("") }
    val region = remember { mutableStateOf("") }
    val description = remember { mutableStateOf("") }
    val siteTypes = remember { mutableStateOf<Set<String>>(emptySet()) }
    val difficulty = remember { mutableStateOf(1) }
    val tempMin = remember { mutableStateOf("") }
    val tempMax = remember { mutableStateOf("") }
    val shore = remember { mutableStateOf(false) }
    val boat = remember { mutableStateOf(false) }
    val marineLife = remember { mutableStateOf<List<String>>(emptyList()) }
    val marineText = remember { mutableStateOf("") }
    val pickPhotos = rememberLauncherForActivityResult(ActivityResultContracts.PickMultipleVisualMedia()) { uris ->
        photos.value = (photos.value + uris).distinct()
    }
    val newSite = mode is DiveSiteContributionMode.NewSite
    val canSend = if (newSite) {
        name.value.isNotBlank() && country.value.isNotBlank() &&
            lat.value.toNumberOrNull()?.let { it in -90.0..90.0 } == true &&
            lng.value.toNumberOrNull()?.let { it in -180.0..180.0 } == true
    } else {
        message.value.isNotBlank()
    }
    val send = SendActionButton(
        canSend, scope, graph, context, mode, onDismiss, sending, errorText, message, photos, lat, lng, depthMin,
        depthMax, name, country, region, description, siteTypes, difficulty, tempMin, tempMax, shore, boat, marineLife,
    )

    @Composable
    fun Field(state: MutableState<String>, label: Int, number: Boolean = false, lines: Int = 1) = OutlinedTextField(
        value = state.value,
        onValueChange = { state.value = it },
        label = { Text(stringResource(label)) },
        singleLine = lines == 1,
        minLines = lines,
        keyboardOptions = if (number) KeyboardOptions(keyboardType = KeyboardType.Decimal) else KeyboardOptions.Default,
        modifier = Modifier.fillMaxWidth(),
    )

    @Composable
    fun Section(title: Int) = Text(
        stringResource(title),
        style = MaterialTheme.typography.titleSmall,
        modifier = Modifier.padding(top = 16.dp, bottom = 4.dp),
    )

    Dialog(onDismissRequest = onDismiss, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        Scaffold(
            topBar = {
                TopAppBar(
                    title = {
                        Text(
                            stringResource(
                                if (newSite) R.string.dive_site_contribution_suggest_new_title else R.string.dive_site_contribution_report_title,
                            ),
                        )
                    },
                    navigationIcon = {
                        IconButton(onClick = onDismiss) { Icon(Icons.Default.Close, stringResource(R.string.common_close)) }
                    },
                    actions = { with(send) { invoke() } },
                    colors = elroNexTopAppBarColors(),
                )
            },
        ) { padding ->
            Column(
                Modifier
                    .fillMaxSize()
                    .padding(padding)
                    .verticalScroll(rememberScrollState())
                    .padding(16.dp),
            ) {
                errorText.value?.let { Text(it, color = MaterialTheme.colorScheme.error) }
                if (newSite) {
                    Section(R.string.dive_site_contribution_section_required)
                    Field(name, R.string.dive_site_contribution_site_name)
                    Field(country, R.string.explore_filter_country)
                    Field(region, R.string.explore_contribution_region)
                    Section(R.string.dive_site_contribution_section_map)
                    Field(lat, R.string.dive_site_contribution_latitude, number = true)
                    Field(lng, R.string.dive_site_contribution_longitude, number = true)
                    Text(stringResource(R.string.dive_site_contribution_map_geo_hint), style = MaterialTheme.typography.bodySmall)
                    Section(R.string.dive_site_contribution_depth_section)
                    Field(depthMin, R.string.dive_site_contribution_depth_min, number = true)
                    Field(depthMax, R.string.dive_site_contribution_depth_max, number = true)
                    Section(R.string.dive_site_contribution_description_section)
                    Field(description, R.string.dive_site_contribution_description, lines = 3)
                    Section(R.string.dive_site_contribution_site_types_section)
                    FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        SITE_TYPES.forEach { (tag, label) ->
                            val on = tag in siteTypes.value
                            FilterChip(
                                selected = on,
                                onClick = { siteTypes.value = if (on) siteTypes.value - tag else siteTypes.value + tag },
                                label = { Text(stringResource(label)) },
                            )
                        }
                    }
                    Section(R.string.dive_site_contribution_difficulty)
                    FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        LEVELS.forEachIndexed { i, label ->
                            FilterChip(
                                selected = difficulty.value == i + 1,
                                onClick = { difficulty.value = i + 1 },
                                label = { Text(stringResource(label)) },
                            )
                        }
                    }
                    Field(tempMin, R.string.dive_site_contribution_water_temp_min, number = true)
                    Field(tempMax, R.string.dive_site_contribution_water_temp_max, number = true)
                    Section(R.string.dive_site_contribution_access_section)
                    listOf(shore to R.string.dive_site_contribution_access_shore, boat to R.string.dive_site_contribution_access_boat)
                        .forEach { (state, label) ->
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                Checkbox(state.value, { state.value = it })
                                Text(stringResource(label))
                            }
                        }
                    Section(R.string.dive_site_contribution_marine_life_section)
                    OutlinedTextField(
                        value = marineText.value,
                        onValueChange = { text ->
                            marineText.value = text
                            marineLife.value = text.split(',').map { it.trim() }.filter { it.isNotEmpty() }
                        },
                        label = { Text(stringResource(R.string.dive_site_contribution_marine_life_pick)) },
                        modifier = Modifier.fillMaxWidth(),
                    )
                    Text(stringResource(R.string.dive_site_contribution_marine_life_footer), style = MaterialTheme.typography.bodySmall)
                }
                Field(
                    message,
                    if (newSite) R.string.dive_site_contribution_notes_optional else R.string.dive_site_contribution_message_label,
                    lines = 3,
                )
                if (!newSite) {
                    Text(stringResource(R.string.dive_site_contribution_correction_footer), style = MaterialTheme.typography.bodySmall)
                }
                Section(R.string.dive_site_contribution_photos_section)
                OutlinedButton(
                    onClick = { pickPhotos.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly)) },
                ) { Text(stringResource(R.string.dive_site_contribution_add_photos) + if (photos.value.isEmpty()) "" else " (${photos.value.size})") }
                Text(stringResource(R.string.dive_site_contribution_photos_footer), style = MaterialTheme.typography.bodySmall)
            }
        }
    }
}
