/*
 * Lays out the add-dive-log form as one scrolling column of seven titled sections: basic info,
 * dive details, conditions, photos, marine species, notes and publishing. The caller builds an
 * instance with all state holders and activity-result launchers, then calls it from composition
 * with the Scaffold padding. invoke reads nothing itself except string resources. It forwards each
 * card only the states and launchers that card needs, so edits reach the caller's MutableStates
 * directly. Section order on screen is the order of the calls below.
 */
package com.elronex.app.ui.logbook

import android.content.Context
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.elronex.app.R
import com.elronex.app.data.ExploreRepository
import com.elronex.app.data.remote.dto.ExploreDiveSite
import com.elronex.app.ui.theme.IosDesign
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.CoroutineScope

/**
 * Holds no state of its own: every field the form edits is a MutableState owned by the caller, and
 * the cards write back through it. An instance is invoked with the Scaffold's PaddingValues.
 * dateDisplay is a plain String, so within one instance it does not follow later changes to date.
 */
internal class AddDiveLogScreenContent(
    private val timeFormatter: DateTimeFormatter,
    private val dateDisplay: String,
    private val showDatePicker: MutableState<Boolean>,
    private val date: MutableState<LocalDate>,
    private val timeText: MutableState<String>,
    private val locationFree: MutableState<String>,
    private val context: Context,
    private val requestLocationPermission: ManagedActivityResultLauncher<String, Boolean>,
    private val exploreRepo: ExploreRepository,
    private val coroutineScope: CoroutineScope,
    private val resolvingGps: MutableState<Boolean>,
    private val gpsError: MutableState<String?>,
    private val selectedDiveSite: MutableState<ExploreDiveSite?>,
    private val selectedDiveCenter: MutableState<ExploreDiveSite?>,
    private val addSection: MutableState<String?>,
    private val maxDepth: MutableState<String>,
    private val avgDepth: MutableState<String>,
    private val duration: MutableState<String>,
    private val currentOptions: List<Pair<String, Int>>,
    private val current: MutableState<String>,
    private val temp: MutableState<String>,
    private val visibility: MutableState<String>,
    private val currentMenuExpanded: MutableState<Boolean>,
    private val photoPicker: ManagedActivityResultLauncher<PickVisualMediaRequest, List<@JvmSuppressWildcards Uri>>,
    private val takeDivePhoto: ManagedActivityResultLauncher<Uri, Boolean>,
    private val photos: MutableState<List<Uri>>,
    private val logCameraTarget: MutableState<Uri?>,
    private val selectedSpecies: MutableState<List<String>>,
    private val showSpeciesPicker: MutableState<Boolean>,
    private val notes: MutableState<String>,
    private val publishToFeed: MutableState<Boolean>,
) {

    // Declared as an operator so a built instance can be called like a composable lambda, for
    // example content(innerPad) inside the Scaffold's content slot.
    @Composable
    operator fun invoke(innerPad: PaddingValues) {
                // Modifier order matters here. innerPad comes first so the scaffold bars are
                // excluded. The IME and navigation-bar insets come before verticalScroll, so the
                // scroll viewport shrinks when the keyboard opens and focused fields can scroll
                // above it. The horizontal padding comes after verticalScroll, so it sits inside
                // the scrolled content. rememberScrollState keeps the scroll offset across
                // recompositions.
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(innerPad)
                        .imePadding()
                        .navigationBarsPadding()
                        .verticalScroll(rememberScrollState())
                        .padding(horizontal = IosDesign.screenPadding),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    // Every section follows the same pattern of title, 8 dp gap and card, with 16
                    // dp between sections, so adding a section means repeating all three calls.
                    LogbookFormSectionTitle(stringResource(R.string.logbook_section_basic))
                    Spacer(Modifier.height(8.dp))
                    LogbookFormCard {
                        // Only this card gets the permission launcher, repository, coroutine scope
                        // and the GPS progress and error states. It also gets the dive site and
                        // dive center selections, which share the ExploreDiveSite type, and the
                        // shared addSection state.
                        AddDiveLogFormCardContent(
                            timeFormatter = timeFormatter,
                            dateDisplay = dateDisplay,
                            showDatePickerState = showDatePicker,
                            dateState = date,
                            timeTextState = timeText,
                            locationFreeState = locationFree,
                            context = context,
                            requestLocationPermission = requestLocationPermission,
                            exploreRepo = exploreRepo,
                            coroutineScope = coroutineScope,
                            resolvingGpsState = resolvingGps,
                            gpsErrorState = gpsError,
                            selectedDiveSiteState = selectedDiveSite,
                            selectedDiveCenterState = selectedDiveCenter,
                            addSectionState = addSection,
                        )
                    }
                    Spacer(Modifier.height(16.dp))
                    LogbookFormSectionTitle(stringResource(R.string.logbook_section_dive_details))
                    Spacer(Modifier.height(8.dp))
                    LogbookFormCard {
                        // Depth and duration are String states, so the card holds raw text as
                        // typed; nothing here parses or validates numbers.
                        DiveDetailsCardContent(
                            maxDepth = maxDepth,
                            avgDepth = avgDepth,
                            duration = duration,
                        )
                    }
                    Spacer(Modifier.height(16.dp))
                    LogbookFormSectionTitle(stringResource(R.string.logbook_section_conditions))
                    Spacer(Modifier.height(8.dp))
                    LogbookFormCard {
                        // currentOptions is a plain list fixed for this instance, while the chosen
                        // current, temperature, visibility and the menu's expanded flag are
                        // caller-owned states.
                        CurrentFieldsContent(
                            currentOptions = currentOptions,
                            currentState = current,
                            tempState = temp,
                            visibilityState = visibility,
                            currentMenuExpandedState = currentMenuExpanded,
                        )
                    }
                    Spacer(Modifier.height(16.dp))
                    LogbookFormSectionTitle(stringResource(R.string.logbook_section_photos))
                    Spacer(Modifier.height(8.dp))
                    LogbookFormCard {
                        // The card receives both the gallery picker, which returns a list of Uris,
                        // and the camera launcher, which takes a Uri and reports a Boolean, plus
                        // photos and logCameraTarget as the states they work with.
                        PhotoButtonsContent(
                            photoPicker = photoPicker,
                            context = context,
                            takeDivePhoto = takeDivePhoto,
                            photosState = photos,
                            logCameraTargetState = logCameraTarget,
                        )
                    }
                    Spacer(Modifier.height(16.dp))
                    LogbookFormSectionTitle(stringResource(R.string.logbook_section_marine))
                    Spacer(Modifier.height(8.dp))
                    LogbookFormCard {
                        // The species selection and the picker's visibility flag are passed here;
                        // this column itself draws no picker.
                        SpeciesRowContent(
                            selectedSpecies = selectedSpecies,
                            showSpeciesPicker = showSpeciesPicker,
                        )
                    }
                    Spacer(Modifier.height(16.dp))
                    LogbookFormSectionTitle(stringResource(R.string.logbook_section_notes))
                    Spacer(Modifier.height(8.dp))
                    LogbookFormCard {
                        // Notes and publishing each need a single state, passed positionally.
                        NotesFieldContent(notes)
                    }
                    Spacer(Modifier.height(16.dp))
                    LogbookFormSectionTitle(stringResource(R.string.logbook_section_publish))
                    Spacer(Modifier.height(8.dp))
                    LogbookFormCard {
                        PublishToFeedContent(publishToFeed)
                    }
                    // A larger 24 dp gap after the last card leaves space below it once scrolled
                    // to the end.
                    Spacer(Modifier.height(24.dp))
                }
    }
}
