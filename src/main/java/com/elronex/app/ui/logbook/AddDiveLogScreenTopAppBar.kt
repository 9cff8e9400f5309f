/*
 * Builds the centered top app bar of the add-dive-log form: a bold title, a navigation icon and a
 * save action, all on the theme background. It holds no form state of its own. Every MutableState
 * holder comes from the caller and is passed on unread to the actions, so a save reads whatever
 * the rest of the form has written into them. onDismiss serves as both the navigation icon's
 * action and the save's completion callback.
 */
package com.elronex.app.ui.logbook

import android.content.Context
import android.net.Uri
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import com.elronex.app.R
import com.elronex.app.data.remote.dto.ExploreDiveSite
import java.time.LocalDate
import java.time.ZoneId

/**
 * canSave is worked out by the caller and only passed through here, so whether saving is allowed
 * is decided outside this bar.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun AddDiveLogScreenTopAppBar(
    onDismiss: () -> Unit,
    canSave: Boolean,
    vm: LogbookViewModel,
    context: Context,
    zone: ZoneId,
    diveSiteIdForCreate: String?,
    date: MutableState<LocalDate>,
    timeText: MutableState<String>,
    locationFree: MutableState<String>,
    selectedDiveCenter: MutableState<ExploreDiveSite?>,
    duration: MutableState<String>,
    maxDepth: MutableState<String>,
    avgDepth: MutableState<String>,
    temp: MutableState<String>,
    visibility: MutableState<String>,
    current: MutableState<String>,
    notes: MutableState<String>,
    selectedSpecies: MutableState<List<String>>,
    publishToFeed: MutableState<Boolean>,
    photos: MutableState<List<Uri>>,
) {
      // The actions call passes its arguments by position, so their order must match the
      // AddDiveLogScreenTopAppBarActions signature, where onDismiss comes right after
      // diveSiteIdForCreate. Swapping two of the many String states would still compile but would
      // save values into the wrong fields.
      CenterAlignedTopAppBar(
          title = { Text(stringResource(R.string.logbook_add_title_short), fontWeight = FontWeight.Black) },
          navigationIcon = { AddDiveLogScreenNavigationIcon(onDismiss) },
          actions = {
              AddDiveLogScreenTopAppBarActions(
                  canSave,
                  vm,
                  context,
                  zone,
                  diveSiteIdForCreate,
                  onDismiss,
                  date,
                  timeText,
                  locationFree,
                  selectedDiveCenter,
                  duration,
                  maxDepth,
                  avgDepth,
                  temp,
                  visibility,
                  current,
                  notes,
                  selectedSpecies,
                  publishToFeed,
                  photos,
              )
          },
          colors = TopAppBarDefaults.centerAlignedTopAppBarColors(
              containerColor = MaterialTheme.colorScheme.background,
          ),
      )
}
