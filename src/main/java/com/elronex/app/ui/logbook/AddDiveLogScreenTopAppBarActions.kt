/*
 * Renders the save button of the add-dive-log top bar and, on click, turns the form's raw state
 * into one vm.addDive call. Each holder's current value is read and parsed only at click time.
 * Blank or unparsable optional fields become null, and two numbers that a dive always gets fall
 * back to fixed defaults. onDismiss is handed to the view model as the onSaved callback.
 */
package com.elronex.app.ui.logbook

import android.content.Context
import android.net.Uri
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import com.elronex.app.R
import com.elronex.app.data.remote.dto.ExploreDiveSite
import java.time.LocalDate
import java.time.ZoneId

/**
 * A RowScope extension so it can sit in a top app bar's actions slot, which lays its actions out
 * in a row.
 */
@Composable
internal fun RowScope.AddDiveLogScreenTopAppBarActions(
    canSave: Boolean,
    vm: LogbookViewModel,
    context: Context,
    zone: ZoneId,
    diveSiteIdForCreate: String?,
    onDismiss: () -> Unit,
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
      // enabled greys out and blocks the button when saving is not allowed. The check inside
      // onClick tests the same captured value again as a second guard.
      TextButton(
          enabled = canSave,
          onClick = {
              if (canSave) {
                  // Duration falls back to 45 and max depth to 18.0 when the text does not parse.
                  // For example, "40.5" fails toIntOrNull and saves 45 minutes, and an empty max
                  // depth saves 18.0. Location becomes null when it is blank after trimming,
                  // current becomes null only when exactly empty, and blank notes are kept as an
                  // empty string.
                  vm.addDive(
                      context = context,
                      dateLocal = date.value,
                      timeLocal = timeText.value,
                      zone = zone,
                      diveSiteId = diveSiteIdForCreate,
                      locationName = locationFree.value.trim().ifBlank { null },
                      diveCenterName = selectedDiveCenter.value?.name?.trim(),
                      durationMin = duration.value.toIntOrNull() ?: 45,
                      maxDepthM = maxDepth.value.toDoubleOrNull() ?: 18.0,
                      avgDepthM = avgDepth.value.toDoubleOrNull(),
                      waterTempC = temp.value.toDoubleOrNull(),
                      visibilityM = visibility.value.toDoubleOrNull(),
                      currentStrength = current.value.ifEmpty { null },
                      notes = notes.value.trim(),
                      species = selectedSpecies.value,
                      createSocialPost = publishToFeed.value,
                      photos = photos.value,
                      onSaved = onDismiss,
                  )
              }
          },
      ) {
            // The label comes from string resources, so it follows the app's locale.
            Text(stringResource(R.string.logbook_save_dive), fontWeight = FontWeight.Black)
      }
}
