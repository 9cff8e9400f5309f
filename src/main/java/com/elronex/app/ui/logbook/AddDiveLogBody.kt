/*
 * Collects the add-dive-log form's state holders, activity-result launchers, repository, view
 * model and coroutine scope into one object, then draws them as a full screen. The caller creates
 * the MutableState holders and launchers and passes them in. invoke wraps everything in a Surface
 * and forwards each value unchanged to AddDiveLogSectionContent, where the state is read and
 * written. Nothing here creates or remembers state, so the form's values live only in the caller's
 * holders.
 */
package com.elronex.app.ui.logbook

import android.content.Context
import android.net.Uri

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier

import com.elronex.app.data.ExploreRepository
import com.elronex.app.data.remote.dto.ExploreDiveSite

import java.time.LocalDate
import java.time.ZoneId
import java.time.format.DateTimeFormatter

import kotlinx.coroutines.CoroutineScope

/**
 * Bundles the whole add-dive-log form and hands it to AddDiveLogSectionContent. Most fields are
 * MutableState holders owned by the caller, so edits made in the content are visible to the caller
 * without callbacks. centerRows, canSave and dateDisplay are plain values: they reflect the state
 * when this object was built, so the caller must build a new instance to change them.
 */
internal class AddDiveLogBody(
    private val addSectionState: MutableState<String?>,
    private val siteSearchState: MutableState<String>,
    private val pickerLoadingState: MutableState<Boolean>,
    private val pickerErrorState: MutableState<String?>,
    private val pickerSitesState: MutableState<List<ExploreDiveSite>>,
    private val selectedDiveSiteState: MutableState<ExploreDiveSite?>,
    private val centerRows: List<ExploreDiveSite>,
    private val centerSearchState: MutableState<String>,
    private val centersLoadingState: MutableState<Boolean>,
    private val centersLoadErrorState: MutableState<String?>,
    private val selectedDiveCenterState: MutableState<ExploreDiveSite?>,
    private val onDismiss: () -> Unit,
    private val canSave: Boolean,
    private val viewModel: LogbookViewModel,
    private val context: Context,
    private val zone: ZoneId,
    private val diveSiteIdForCreate: String?,
    private val dateState: MutableState<LocalDate>,
    private val timeTextState: MutableState<String>,
    private val locationFreeState: MutableState<String>,
    private val durationState: MutableState<String>,
    private val maxDepthState: MutableState<String>,
    private val avgDepthState: MutableState<String>,
    private val tempState: MutableState<String>,
    private val visibilityState: MutableState<String>,
    private val currentState: MutableState<String>,
    private val notesState: MutableState<String>,
    private val selectedSpeciesState: MutableState<List<String>>,
    private val publishToFeedState: MutableState<Boolean>,
    private val photosState: MutableState<List<Uri>>,
    private val timeFormatter: DateTimeFormatter,
    private val dateDisplay: String,
    private val showDatePickerState: MutableState<Boolean>,
    private val requestLocationPermission: ManagedActivityResultLauncher<String, Boolean>,
    private val exploreRepo: ExploreRepository,
    private val coroutineScope: CoroutineScope,
    private val resolvingGpsState: MutableState<Boolean>,
    private val gpsErrorState: MutableState<String?>,
    private val currentOptions: List<Pair<String, Int>>,
    private val currentMenuExpandedState: MutableState<Boolean>,
    private val photoPicker: ManagedActivityResultLauncher<PickVisualMediaRequest, List<Uri>>,
    private val takeDivePhoto: ManagedActivityResultLauncher<Uri, Boolean>,
    private val logCameraTargetState: MutableState<Uri?>,
    private val showSpeciesPickerState: MutableState<Boolean>,
) {
    // As a composable operator invoke, an instance is called like a function, for example body(),
    // and only from inside a composition. It reads no state itself; those reads happen inside
    // AddDiveLogSectionContent. centerRows, canSave and dateDisplay are fixed constructor values.
    // Calling invoke again on the same instance therefore shows the same values for them, even
    // after the data behind them changes.
    @Composable
    operator fun invoke(): Unit {
        // Modifier order matters here. background comes before systemBarsPadding, so the
        // background color is painted under the status and navigation bars while the padding keeps
        // the form clear of them. If systemBarsPadding came first, the bar areas would get no
        // background from this modifier. fillMaxSize comes first so the background and the Surface
        // both take the whole screen. The Surface color repeats the background inside the padded
        // area and sets the default content color for its children.
        Surface(
            modifier = Modifier
                .fillMaxSize()
                .background(MaterialTheme.colorScheme.background)
                .systemBarsPadding(),
            color = MaterialTheme.colorScheme.background,
        ) {
            // Each argument is passed straight through under its own name. A new form field
            // needs a parameter both here and in AddDiveLogSectionContent.
            AddDiveLogSectionContent(
                addSectionState = addSectionState,
                siteSearchState = siteSearchState,
                pickerLoadingState = pickerLoadingState,
                pickerErrorState = pickerErrorState,
                pickerSitesState = pickerSitesState,
                selectedDiveSiteState = selectedDiveSiteState,
                centerRows = centerRows,
                centerSearchState = centerSearchState,
                centersLoadingState = centersLoadingState,
                centersLoadErrorState = centersLoadErrorState,
                selectedDiveCenterState = selectedDiveCenterState,
                onDismiss = onDismiss,
                canSave = canSave,
                viewModel = viewModel,
                context = context,
                zone = zone,
                diveSiteIdForCreate = diveSiteIdForCreate,
                dateState = dateState,
                timeTextState = timeTextState,
                locationFreeState = locationFreeState,
                durationState = durationState,
                maxDepthState = maxDepthState,
                avgDepthState = avgDepthState,
                tempState = tempState,
                visibilityState = visibilityState,
                currentState = currentState,
                notesState = notesState,
                selectedSpeciesState = selectedSpeciesState,
                publishToFeedState = publishToFeedState,
                photosState = photosState,
                timeFormatter = timeFormatter,
                dateDisplay = dateDisplay,
                showDatePickerState = showDatePickerState,
                requestLocationPermission = requestLocationPermission,
                exploreRepo = exploreRepo,
                coroutineScope = coroutineScope,
                resolvingGpsState = resolvingGpsState,
                gpsErrorState = gpsErrorState,
                currentOptions = currentOptions,
                currentMenuExpandedState = currentMenuExpandedState,
                photoPicker = photoPicker,
                takeDivePhoto = takeDivePhoto,
                logCameraTargetState = logCameraTargetState,
                showSpeciesPickerState = showSpeciesPickerState,
            )
        }
    }
}
