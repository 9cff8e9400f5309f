/*
 * Offers gallery and camera as photo sources in a column of text buttons, and each button first
 * hides the options by clearing the shared flag. The gallery button starts an image-only picker
 * through the supplied launcher. The camera button creates a JPEG file in the app cache and turns
 * it into a content URI. It stores that URI in cameraCaptureUri before launching, because the
 * capture contract reports only a Boolean, not where the image went. A failed launch is reported
 * through a snackbar.
 */
package com.elronex.app.ui.profile

import android.content.Context
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.elronex.app.R
import com.elronex.app.ui.util.fileProviderImageUri
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private class PhotoSourceOptionsContent(
    private val pickFromGallery: ManagedActivityResultLauncher<PickVisualMediaRequest, Uri?>,
    private val context: Context,
    private val takePicture: ManagedActivityResultLauncher<Uri, Boolean>,
    private val scope: CoroutineScope,
    private val showPhotoOptions: MutableState<Boolean>,
    private val cameraCaptureUri: MutableState<Uri?>,
    private val snackbar: SnackbarHostState,
) {
    @Composable
    operator fun invoke() {
        Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
            TextButton(
                onClick = {
                    showPhotoOptions.value = false
                    pickFromGallery.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
                },
            ) {
                Text(text = stringResource(R.string.photo_choose_gallery))
            }
            // The millisecond timestamp in the name, as in avatar_cam_123456.jpg, gives each
            // capture its own file.
            TextButton(
                onClick = {
                    showPhotoOptions.value = false
                    val file = java.io.File(
                        context.cacheDir,
                        "avatar_cam_${System.currentTimeMillis()}.jpg",
                    ).apply {
                        // Makes sure the cache directory exists before a URI is built for the
                        // file.
                        parentFile?.mkdirs()
                    }
                    val uri = fileProviderImageUri(context, file)
                    cameraCaptureUri.value = uri
                    try {
                        takePicture.launch(uri)
                    } catch (_: Exception) {
                        // onClick is not a coroutine, so the suspending showSnackbar runs in a new
                        // coroutine on the supplied scope.
                        scope.launch {
                            snackbar.showSnackbar(context.getString(R.string.image_capture_unavailable))
                        }
                    }
                },
            ) {
                Text(text = stringResource(R.string.photo_choose_camera))
            }
        }
    }
}
