/*
 * Shows a row with two outlined buttons for attaching photos to a log entry: one opens the system
 * picker limited to images, the other takes a camera photo into a new cache file. The caller owns
 * the launchers and their result handling. The size of photosState drives both the count suffix
 * and the limit of 10 photos for the camera. Before the camera launcher starts, the target Uri is
 * stored in logCameraTargetState so the result handler can find where the image was written.
 */
package com.elronex.app.ui.logbook

import android.content.Context
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CameraAlt
import androidx.compose.material.icons.filled.PhotoLibrary
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.elronex.app.R
import com.elronex.app.ui.util.fileProviderImageUri
import java.io.File

/** Buttons that pick log photos from the gallery or take a photo with the camera. */
@Composable
internal fun ColumnScope.PhotoButtonsContent(
    photoPicker: ManagedActivityResultLauncher<PickVisualMediaRequest, List<Uri>>,
    context: Context,
    takeDivePhoto: ManagedActivityResultLauncher<Uri, Boolean>,
    photosState: MutableState<List<Uri>>,
    logCameraTargetState: MutableState<Uri?>,
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Keyed on the launcher, so the click lambda is rebuilt only when the launcher instance
        // changes.
        val onPick = remember(photoPicker) {
            {
                photoPicker.launch(
                    PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly),
                )
            }
        }
        // weight(1f) gives this button the rest of the row, and the camera button keeps its
        // intrinsic width.
        OutlinedButton(
            onClick = onPick,
            modifier = Modifier.weight(1f),
        ) {
            Icon(
                Icons.Filled.PhotoLibrary,
                contentDescription = null,
                modifier = Modifier.size(20.dp),
            )
            Spacer(Modifier.width(8.dp))
            Text(stringResource(R.string.logbook_add_photos_action))
            // The suffix appears only once at least one photo is attached, so three photos show
            // "(3)".
            if (photosState.value.isNotEmpty()) {
                Spacer(Modifier.width(8.dp))
                Text("(${photosState.value.size})")
            }
        }

        // photosState and logCameraTargetState are read through .value at click time, so the
        // remembered lambda still sees current values between recompositions.
        val onTakePhoto = remember(context, takeDivePhoto) {
            {
                // At most 10 photos per log entry
                if (photosState.value.size < 10) {
                    // The millisecond timestamp in the name gives successive shots distinct cache
                    // files.
                    val outFile = File(
                        context.cacheDir,
                        "log_dive_${System.currentTimeMillis()}.jpg",
                    )
                    outFile.parentFile?.mkdirs()
                    val uri = fileProviderImageUri(context, outFile)
                    // Set before launch because the camera result arrives asynchronously and does
                    // not carry the target Uri.
                    logCameraTargetState.value = uri
                    // A failed launch is swallowed and logCameraTargetState keeps the Uri that was
                    // just set.
                    runCatching { takeDivePhoto.launch(uri) }
                }
            }
        }
        // Disables the button at 10 photos, the same bound the click lambda checks, so 9 photos
        // still allow one more shot.
        OutlinedButton(
            enabled = photosState.value.size < 10,
            onClick = onTakePhoto,
        ) {
            Icon(
                Icons.Filled.CameraAlt,
                contentDescription = null,
                modifier = Modifier.size(20.dp),
            )
            Spacer(Modifier.width(8.dp))
            Text(stringResource(R.string.photo_choose_camera))
        }
    }
}
