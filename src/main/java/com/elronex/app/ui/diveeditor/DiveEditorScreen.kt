/*
 * Lets a user pick a photo, runs an automatic underwater correction on it, compares the result
 * with the original, and saves or shares a JPEG through the MediaStore. DiveEditorRoute holds all
 * the state. It passes values and callbacks to LandingEditorScreen while no photo is chosen, and
 * to EditorScreen once one is. Choosing a URI starts runDiveEditorAutomaticProcessing inside a
 * DisposableEffect, and that run reports back only through the setter lambdas it is given. It
 * decodes the photo, fills the slider estimates, tries three server sources in turn and then falls
 * back to a local colour matrix. Bitmaps are shared by the UI, the processing run and the save or
 * share jobs, so a replaced bitmap is recycled only after the jobs already running in the screen's
 * scope have finished.
 */
package com.elronex.app.ui.diveeditor

import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.net.Uri
import android.provider.MediaStore
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.SegmentedButton
import androidx.compose.material3.SegmentedButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableDoubleStateOf
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.elronex.app.R
import com.elronex.app.data.diveeditor.DiveEditorPhotoRepository
import com.elronex.app.elroNexApp
import com.elronex.app.ui.theme.IosDesign
import com.elronex.app.ui.theme.IosSegmentedButtonRowShell
import com.elronex.app.ui.theme.iosSegmentedButtonColors
import kotlin.coroutines.coroutineContext
import kotlin.math.max
import kotlin.math.min
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.isActive
import kotlinx.coroutines.job
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Engine name sent with the vision-module request, the first source that
 * runDiveEditorAutomaticProcessing tries.
 */
private const val CARD_LOOK_ENGINE = "ai2"

/**
 * Owns all of the editor's state. The child screens only read values and call back, so every state
 * change those callbacks cause happens in this function.
 */
@Composable
fun DiveEditorRoute() {
    val context = LocalContext.current
    val app = context.elroNexApp()
    // The repository is rebuilt only when the app object changes, so recompositions keep using the
    // same HTTP client and token store.
    val repo = remember(app) {
        DiveEditorPhotoRepository(app.graph.httpClient, app.graph.tokenStore)
    }
    // Processing, save, share and recycling jobs all run as children of this scope.
    // recycleAfterRunningWork relies on that to find the work that may still be using a bitmap.
    val scope = rememberCoroutineScope()

    // Null means no photo is chosen. It selects the landing screen and is the key that starts and
    // cancels processing.
    val selectedUri = remember { mutableStateOf<Uri?>(null) }
    val originalBitmap = remember { mutableStateOf<Bitmap?>(null) }
    // Stays null until a run calls setPreview. Until then the editor shows originalBitmap in its
    // place.
    val afterBitmap = remember { mutableStateOf<Bitmap?>(null) }

    // 0 shows the result, 1 the original and 2 the split view. Any other value falls back to the
    // result.
    val compareMode = remember { mutableIntStateOf(0) }
    // Fraction of the image width where the split divider sits. EditorScreen clamps it to 0..1, so
    // 0.5 puts the divider in the middle.
    val splitRatio = remember { mutableFloatStateOf(0.5f) }

    val isProcessing = remember { mutableStateOf(false) }
    // Set only by the 25-second timer below, and only while a run is still processing.
    val slowMessage = remember { mutableStateOf<String?>(null) }
    // Written by the run through setAi: a decode failure, the local-fallback hint, or null when a
    // server source succeeds.
    val errorMessage = remember { mutableStateOf<String?>(null) }
    // Holds the outcome text of a save or share, or a prompt when there is no bitmap to use yet.
    val infoMessage = remember { mutableStateOf<String?>(null) }

    // Slider values estimated automatically from the decoded photo.
    val autoDepth = remember { mutableDoubleStateOf(30.0) }
    val autoColorStrength = remember { mutableDoubleStateOf(70.0) }
    val autoDehaze = remember { mutableDoubleStateOf(0.0) }
    val autoClarity = remember { mutableDoubleStateOf(0.0) }
    val autoTemperature = remember { mutableDoubleStateOf(0.0) }

    // Handle of the newest processing run. Discard, Cancel and the effect's disposal use it to
    // stop that run.
    val processingJob = remember { mutableStateOf<Job?>(null) }

    // If the picker is dismissed, the URI is null, selectedUri becomes null and the landing screen
    // returns.
    val pickMedia = rememberLauncherForActivityResult(
        ActivityResultContracts.PickVisualMedia(),
    ) { uri ->
        selectedUri.value = uri
        infoMessage.value = null
        errorMessage.value = null
        slowMessage.value = null
        // The old bitmaps are cleared before the new URI's run decodes, so the editor shows the
        // spinner rather than the previous photo, and released once no running work uses them.
        scope.recycleAfterRunningWork(afterBitmap.value, originalBitmap.value)
        afterBitmap.value = null
        originalBitmap.value = null
    }

    // The effect is keyed on the URI. Picking another photo disposes the old effect, cancelling
    // its run, before a run for the new URI is launched.
    DisposableEffect(selectedUri.value) {
        val uri = selectedUri.value
        // For a null URI nothing is launched, and any run still held in the shared handle is
        // cancelled here as well.
        val job = if (uri != null) {
            scope.launch {
                runDiveEditorAutomaticProcessing(
                    context = context,
                    repo = repo,
                    uri = uri,
                    setOriginal = { originalBitmap.value = it },
                    setPreview = { afterBitmap.value = it },
                    recyclePreview = {
                        afterBitmap.value?.recycle()
                        afterBitmap.value = null
                    },
                    setProcessing = { isProcessing.value = it },
                    setAi = { errorMessage.value = it },
                    onAutoSliders = { est ->
                        autoDepth.doubleValue = est.depth
                        autoColorStrength.doubleValue = est.colorStrength
                        autoDehaze.doubleValue = est.dehaze
                        autoClarity.doubleValue = est.clarity
                        autoTemperature.doubleValue = est.temperature
                    },
                )
            }
        } else {
            processingJob.value?.cancel()
            null
        }
        // The handle is replaced only when a job was actually launched, so a null URI leaves the
        // cancelled handle in place.
        if (job != null) {
            processingJob.value = job
        }
        // Cancels this run and clears the shared handle only if it still points at this effect's
        // job, so disposing an old run cannot drop the handle of a newer one.
        DiveEditorPipelineDisposable(job, processingJob)
    }

    // The effect restarts whenever the URI or the processing flag changes. The timer therefore
    // counts from the latest start of processing, and a finished or cancelled run hides the notice
    // at once.
    LaunchedEffect(selectedUri.value, isProcessing.value) {
        if (selectedUri.value == null || !isProcessing.value) {
            slowMessage.value = null
            return@LaunchedEffect
        }
        // If the flag changes during this 25 000 ms wait, this coroutine is cancelled and
        // restarted, so the notice appears only after 25 s of one unbroken processing phase.
        delay(25_000)
        if (isActive && isProcessing.value) {
            slowMessage.value = context.getString(R.string.dive_editor_processing_slow)
        }
    }

    // Returning early keeps the editor out of composition while no photo is chosen.
    if (selectedUri.value == null) {
        LandingEditorScreen(
            onPick = {
                pickMedia.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
            },
        )
        return
    }

    // The original is passed in place of a missing result. Until a preview arrives, for example
    // after Cancel, every compare mode shows the original.
    EditorScreen(
        originalBitmap = originalBitmap.value,
        afterBitmap = afterBitmap.value ?: originalBitmap.value,
        compareMode = compareMode.intValue,
        onCompareMode = { compareMode.intValue = it },
        splitRatio = splitRatio.floatValue,
        onSplitRatio = { splitRatio.floatValue = it },
        isProcessing = isProcessing.value,
        slowMessage = slowMessage.value,
        errorMessage = errorMessage.value,
        infoMessage = infoMessage.value,
        onDiscard = {
            processingJob.value?.cancel()
            selectedUri.value = null
            scope.recycleAfterRunningWork(afterBitmap.value, originalBitmap.value)
            afterBitmap.value = null
            originalBitmap.value = null
            isProcessing.value = false
            slowMessage.value = null
            errorMessage.value = null
            infoMessage.value = null
        },
        onCancelProcessing = {
            processingJob.value?.cancel()
            isProcessing.value = false
            slowMessage.value = null
        },
        onSave = {
            val bmp = afterBitmap.value ?: originalBitmap.value
            if (bmp == null) {
                // Save and Share both use the result if there is one, else the original. This
                // prompt appears only when neither has been decoded yet.
                infoMessage.value = context.getString(R.string.dive_editor_select_photo_first)
            } else {
                // saveBitmapToGallery moves to the IO dispatcher itself and always returns text to
                // show, whether it succeeded or failed.
                scope.launch {
                    val out = saveBitmapToGallery(
                        context = context,
                        bitmap = bmp,
                        createFileError = context.getString(R.string.dive_editor_error_create_file),
                        writeFileError = context.getString(R.string.dive_editor_error_write_file),
                        savedToGallery = context.getString(R.string.dive_editor_saved_to_gallery),
                    )
                    // The message appears below the action row and stays until a new pick or
                    // Discard clears it.
                    infoMessage.value = out
                }
            }
        },
        onShare = {
            val bmp = afterBitmap.value ?: originalBitmap.value
            if (bmp == null) {
                infoMessage.value = context.getString(R.string.dive_editor_select_photo_first)
            } else {
                scope.launch {
                    // This writes a new gallery image for every share, so sharing twice creates
                    // two entries.
                    val built = writeBitmapForSharing(
                        context = context,
                        bitmap = bmp,
                        writeError = context.getString(R.string.dive_editor_error_write_file),
                    )
                    // Per writeBitmapForSharing, an empty error string marks success.
                    if (built.error.isNotEmpty()) {
                        infoMessage.value = built.error
                    } else {
                        // A null URI with an empty error is treated as a write failure too, so the
                        // chooser never receives a missing stream.
                        val uri = built.uri ?: run {
                            infoMessage.value = context.getString(R.string.dive_editor_error_write_file)
                            return@launch
                        }
                        // FLAG_GRANT_READ_URI_PERMISSION gives the receiving app temporary read
                        // access to the content URI in EXTRA_STREAM.
                        val shareIntent = Intent(Intent.ACTION_SEND).apply {
                            type = "image/jpeg"
                            putExtra(Intent.EXTRA_STREAM, uri)
                            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                        }
                        // Wrapping the intent in a chooser shows the app picker with the shared
                        // "Share" string as its title.
                        context.startActivity(
                            Intent.createChooser(
                                shareIntent,
                                context.getString(R.string.common_share),
                            ),
                        )
                    }
                }
            }
        },
    )
}

/**
 * Shown while no photo is chosen. Its only action is the button that calls onPick, which opens the
 * image-only picker. The card below is a fixed 240 dp placeholder that shows the title.
 */
@Composable
private fun LandingEditorScreen(
    onPick: () -> Unit,
) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
            .padding(horizontal = 20.dp, vertical = 16.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Spacer(Modifier.height(12.dp))
        Text(
            text = stringResource(R.string.dive_editor_title),
            style = MaterialTheme.typography.titleLarge,
        )
        Spacer(Modifier.height(10.dp))
        Text(
            text = stringResource(R.string.dive_editor_pick_photo_prompt),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodyMedium,
        )
        Spacer(Modifier.height(22.dp))
        Button(
            onClick = onPick,
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(16.dp),
        ) {
            Text(stringResource(R.string.dive_editor_open_gallery), fontWeight = FontWeight.SemiBold)
        }
        Spacer(Modifier.height(24.dp))
        Card(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(16.dp),
            colors = CardDefaults.cardColors(
                containerColor = MaterialTheme.colorScheme.surface,
            ),
            elevation = CardDefaults.cardElevation(defaultElevation = IosDesign.cardElevation),
        ) {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(240.dp)
                    .padding(0.dp),
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    text = stringResource(R.string.dive_editor_title),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        }
    }
}

/**
 * A stateless view of the editor: banners, the compare selector, the image card and the action
 * row, with every change sent back through the callbacks.
 */
@Composable
private fun EditorScreen(
    originalBitmap: Bitmap?,
    afterBitmap: Bitmap?,
    compareMode: Int,
    onCompareMode: (Int) -> Unit,
    splitRatio: Float,
    onSplitRatio: (Float) -> Unit,
    isProcessing: Boolean,
    slowMessage: String?,
    errorMessage: String?,
    infoMessage: String?,
    onDiscard: () -> Unit,
    onCancelProcessing: () -> Unit,
    onSave: () -> Unit,
    onShare: () -> Unit,
) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
            .padding(horizontal = 16.dp, vertical = 12.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        // The slow-processing notice sits above everything else. Blank strings are treated like
        // null, so nothing is shown for them.
        if (!slowMessage.isNullOrBlank()) {
            Text(
                text = slowMessage,
                modifier = Modifier
                    .fillMaxWidth()
                    .background(
                        MaterialTheme.colorScheme.tertiaryContainer.copy(alpha = 0.35f),
                    )
                    .padding(8.dp),
                color = MaterialTheme.colorScheme.tertiary,
                style = MaterialTheme.typography.bodySmall,
            )
            Spacer(Modifier.height(6.dp))
        }
        // Shows the run's decode error or the local-fallback hint coming from setAi.
        if (!errorMessage.isNullOrBlank()) {
            Text(
                text = errorMessage,
                modifier = Modifier.padding(horizontal = 4.dp),
                color = MaterialTheme.colorScheme.error,
                style = MaterialTheme.typography.bodySmall,
            )
            Spacer(Modifier.height(4.dp))
        }
        // There are three segments. itemShape(index, 3) gives the first, middle and last segments
        // their matching corner shapes, and weight(1f) makes them equal in width.
        IosSegmentedButtonRowShell(
            modifier = Modifier.fillMaxWidth(),
        ) {
            SegmentedButton(
                selected = compareMode == 0,
                onClick = { onCompareMode(0) },
                shape = SegmentedButtonDefaults.itemShape(0, 3),
                modifier = Modifier.heightIn(min = 40.dp).weight(1f),
                colors = iosSegmentedButtonColors(),
                border = BorderStroke(0.dp, Color.Transparent),
            ) { Text(stringResource(R.string.dive_editor_compare_after)) }
            SegmentedButton(
                selected = compareMode == 1,
                onClick = { onCompareMode(1) },
                shape = SegmentedButtonDefaults.itemShape(1, 3),
                modifier = Modifier.heightIn(min = 40.dp).weight(1f),
                colors = iosSegmentedButtonColors(),
                border = BorderStroke(0.dp, Color.Transparent),
            ) { Text(stringResource(R.string.dive_editor_compare_before)) }
            SegmentedButton(
                selected = compareMode == 2,
                onClick = { onCompareMode(2) },
                shape = SegmentedButtonDefaults.itemShape(2, 3),
                modifier = Modifier.heightIn(min = 40.dp).weight(1f),
                colors = iosSegmentedButtonColors(),
                border = BorderStroke(0.dp, Color.Transparent),
            ) { Text(stringResource(R.string.dive_editor_compare_split)) }
        }
        Spacer(Modifier.height(10.dp))
        // weight(1f) lets the image card take all the height left over after the banners, the
        // selector and the buttons.
        Card(
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f),
            shape = RoundedCornerShape(16.dp),
            colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
            elevation = CardDefaults.cardElevation(defaultElevation = IosDesign.cardElevation),
        ) {
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .clip(RoundedCornerShape(16.dp)),
                contentAlignment = Alignment.Center,
            ) {
                val leftBitmap = originalBitmap
                val rightBitmap = afterBitmap
                // The compare modes need both bitmaps. If either is missing, the original is shown
                // alone when present, otherwise a spinner.
                if (leftBitmap == null || rightBitmap == null) {
                    if (leftBitmap != null) {
                        Image(
                            bitmap = leftBitmap.asImageBitmap(),
                            contentDescription = null,
                            modifier = Modifier.fillMaxSize(),
                            contentScale = ContentScale.Fit,
                        )
                    } else {
                        CircularProgressIndicator()
                    }
                } else {
                    when (compareMode) {
                        1 -> {
                            Image(
                                bitmap = leftBitmap.asImageBitmap(),
                                contentDescription = null,
                                modifier = Modifier.fillMaxSize(),
                                contentScale = ContentScale.Fit,
                            )
                        }
                        2 -> {
                            // Clamping keeps the divider and the mask inside the image even if a
                            // drag reports a ratio outside 0..1.
                            val clamped = splitRatio.coerceIn(0f, 1f)
                            // The mask shape is rebuilt only when the clamped ratio changes, not
                            // on every recomposition.
                            val clip = remember(clamped) {
                                DiveEditorSplitMaskShape(clamped)
                            }
                            Box(
                                Modifier
                                    .fillMaxSize()
                                    .background(Color.Black.copy(alpha = 0.08f))
                                    .pointerInput(Unit) {
                                        detectSplitDrag(onSplitRatio)
                                    },
                                contentAlignment = Alignment.TopStart,
                            ) {
                                // The result is drawn first as the full background. The original
                                // is drawn on top, clipped by the mask built from the same ratio
                                // that places the divider.
                                Image(
                                    bitmap = rightBitmap.asImageBitmap(),
                                    contentDescription = null,
                                    modifier = Modifier.fillMaxSize(),
                                    contentScale = ContentScale.Fit,
                                )
                                Image(
                                    bitmap = leftBitmap.asImageBitmap(),
                                    contentDescription = null,
                                    modifier = Modifier
                                        .fillMaxSize()
                                        .clip(clip),
                                    contentScale = ContentScale.Fit,
                                )
                                val lineColor = MaterialTheme.colorScheme.outline
                                Canvas(modifier = Modifier.fillMaxSize()) {
                                    // The divider x is the canvas width times the ratio. For
                                    // example, 1000 px at 0.25 draws the line at x = 250.
                                    val x = size.width * clamped
                                    drawLine(
                                        color = lineColor.copy(alpha = 0.9f),
                                        start = Offset(x, 0f),
                                        end = Offset(x, size.height),
                                        strokeWidth = 3.dp.toPx(),
                                    )
                                }
                            }
                        }
                        else -> {
                            Image(
                                bitmap = rightBitmap.asImageBitmap(),
                                contentDescription = null,
                                modifier = Modifier.fillMaxSize(),
                                contentScale = ContentScale.Fit,
                            )
                        }
                    }
                }
                // Drawn last in the Box, so a translucent layer covers the image. Its Cancel
                // button stops processing but keeps the photo loaded.
                if (isProcessing) {
                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .background(MaterialTheme.colorScheme.surface.copy(alpha = 0.45f)),
                        contentAlignment = Alignment.Center,
                    ) {
                        Column(
                            horizontalAlignment = Alignment.CenterHorizontally,
                        ) {
                            CircularProgressIndicator()
                            Spacer(Modifier.height(10.dp))
                            Text(
                                stringResource(R.string.dive_editor_processing_please_wait),
                                style = MaterialTheme.typography.bodyMedium,
                            )
                            Spacer(Modifier.height(8.dp))
                            TextButton(onClick = onCancelProcessing) {
                                Text(stringResource(R.string.dive_editor_cancel_processing))
                            }
                        }
                    }
                }
            }
        }
        Spacer(Modifier.height(12.dp))
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            OutlinedButton(
                onClick = onDiscard,
                modifier = Modifier.weight(1f),
            ) { Text(stringResource(R.string.dive_editor_discard)) }
            // Save and Share are disabled while processing. Discard stays enabled, so the user can
            // always leave a run.
            Button(
                onClick = onSave,
                modifier = Modifier.weight(1f),
                enabled = !isProcessing,
            ) { Text(stringResource(R.string.dive_editor_save)) }
            OutlinedButton(
                onClick = onShare,
                enabled = !isProcessing,
            ) { Text(stringResource(R.string.common_share)) }
        }
        // The spacer is added only with the message, so the layout doesn't shift while no message
        // is set.
        if (!infoMessage.isNullOrBlank()) {
            Spacer(Modifier.height(6.dp))
            Text(
                text = infoMessage,
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }
}

/**
 * Runs on the IO dispatcher and returns the message to show to the user. A failed insert returns
 * createFileError, and a stream that can't be opened or written returns writeFileError.
 */
internal suspend fun saveBitmapToGallery(
    context: Context,
    bitmap: Bitmap,
    createFileError: String,
    writeFileError: String,
    savedToGallery: String,
): String = withContext(Dispatchers.IO) {
    // The millisecond timestamp keeps the names of successive saves distinct.
    val filename = "dive_editor_${System.currentTimeMillis()}.jpg"
    val resolver = context.contentResolver
    val values = ContentValues().apply {
        put(MediaStore.MediaColumns.DISPLAY_NAME, filename)
        put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg")
        // RELATIVE_PATH exists only from Android 10 (API 29). Older versions insert the row
        // without it.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            put(MediaStore.MediaColumns.RELATIVE_PATH, "Pictures/ElroNex")
        }
    }
    // A null insert means no row was created, so there is nothing to delete before returning.
    val uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
        ?: return@withContext createFileError
    // A stream that can't be opened or written leaves no empty image behind: the row is deleted.
    val written = try {
        // JPEG quality is 95. compress returns false when encoding fails, and a null stream also
        // counts as a failed write.
        resolver.openOutputStream(uri)?.use { os -> bitmap.compress(Bitmap.CompressFormat.JPEG, 95, os) } ?: false
    } catch (_: Exception) {
        false
    }
    if (!written) {
        resolver.delete(uri, null, null)
        return@withContext writeFileError
    }
    return@withContext savedToGallery
}

/**
 * Writes a new MediaStore image under Pictures/ElroNex, not a cache file, so every shared photo
 * also appears in the gallery. Every failure, including exceptions, returns writeError with a null
 * URI and deletes a row already inserted. An empty error marks success.
 */
internal suspend fun writeBitmapForSharing(
    context: Context,
    bitmap: Bitmap,
    writeError: String,
): ShareResult = withContext(Dispatchers.IO) {
    // Declared outside the try, so the cleanup after the catch can delete a row inserted before an
    // exception.
    var shareUri: Uri? = null
    try {
        val filename = "elronex_share_${System.currentTimeMillis()}.jpg"
        val values = ContentValues().apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, filename)
            put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg")
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                put(MediaStore.MediaColumns.RELATIVE_PATH, "Pictures/ElroNex")
            }
        }
        // A null insert returns at once, because no row exists yet to delete.
        shareUri = context.contentResolver.insert(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            values,
        ) ?: return@withContext ShareResult(writeError, null)
        val ok = context.contentResolver.openOutputStream(shareUri)?.use { os ->
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, os)
        } ?: false
        // Only success returns from inside the try. A false write falls through to the deletion
        // below.
        if (ok) return@withContext ShareResult("", shareUri)
    } catch (_: Exception) {
        // Falls through to the cleanup below, like a failed write.
    }
    // A row that was inserted but not written is deleted, so no empty image stays behind.
    shareUri?.let { context.contentResolver.delete(it, null, null) }
    ShareResult(writeError, null)
}

/**
 * Tries each source in order and keeps the first bitmap that decodes: the vision-module engine,
 * then an uploaded process job, then the direct AI call, then the local colour matrix. Each step
 * rethrows CancellationException so cancelling never falls through to the next source. The
 * processing flag is cleared in the finally block unless the run was cancelled.
 */
internal suspend fun runDiveEditorAutomaticProcessing(
    context: Context,
    repo: DiveEditorPhotoRepository,
    uri: Uri,
    setOriginal: (Bitmap) -> Unit,
    setPreview: (Bitmap) -> Unit,
    recyclePreview: () -> Unit,
    setProcessing: (Boolean) -> Unit,
    setAi: (String?) -> Unit,
    onAutoSliders: (DiveEditorLightroomAutoEstimator.Result) -> Unit,
) {
    // The flag is set before the first suspension, so the overlay appears immediately and Save and
    // Share are disabled for the whole run.
    setProcessing(true)
    setAi(null)
    // Frees the previous result so a stale preview isn't shown next to the new original.
    recyclePreview()
    try {
        // Longest-side limit for the bytes sent to the servers, separate from the 2048 px decode
        // cap.
        val maxSidePx = 1600
        val originalBmp = withContext(Dispatchers.IO) {
            // Decoding is capped at 2048 px. On a failed decode the run stops with no preview and
            // says the image can't be read.
            DiveEditorBitmapUtils.decodeBitmapFromUri(context, uri, 2048)
        } ?: run {
            setAi(context.getString(R.string.dive_editor_error_decode_image))
            setProcessing(false)
            return
        }
        // The original appears as soon as it is decoded, before any network call, and the editor
        // shows it under the overlay.
        setOriginal(originalBmp)

        // The one estimate feeds both the sliders and the parameters for the job path and the
        // direct AI path.
        val est = DiveEditorLightroomAutoEstimator.estimate(originalBmp)
        onAutoSliders(est)
        // If the run is cancelled during or right after this 440 ms pause, it ends here with a
        // CancellationException, before any upload. The outer catch absorbs that exception.
        delay(440)
        coroutineContext.ensureActive()

        // The bytes are encoded once, with maxSidePx 1600 and quality 84, and the same bytes go to
        // all three server sources.
        val uploadBytes = withContext(Dispatchers.IO) {
            DiveEditorBitmapUtils.bitmapToJpegMaxSide(
                originalBmp,
                maxSidePx = maxSidePx,
                quality = 84,
            )
        }

        // Null bytes and data that BitmapFactory cannot decode both give null, which sends control
        // to the next source.
        suspend fun decode(bytes: ByteArray?): Bitmap? = withContext(Dispatchers.IO) {
            if (bytes == null) return@withContext null
            BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
        }

        // Every branch below assigns out exactly once before setPreview, which the val declaration
        // enforces.
        val out: Bitmap
        // Any failure other than cancellation, including an undecodable response, moves on to the
        // process-job path.
        val fromVisionModule = try {
            decode(
                repo.processPhotoUnderwaterVisionModule(
                    uploadBytes,
                    engine = CARD_LOOK_ENGINE,
                    options = null,
                ),
            )
        } catch (e: CancellationException) {
            throw e
        } catch (_: Exception) {
            null
        }

        if (fromVisionModule != null) {
            out = fromVisionModule
        } else {
            // Upload and job creation share one try, so a failed upload also skips job creation
            // and leaves jobId null.
            val jobId = try {
                val fileId = repo.uploadImageForProcessing(uploadBytes)
                repo.createImageProcessJob(
                    fileId = fileId,
                    params = DiveEditorPhotoRepository.ImageProcessParamsPayload(
                        depthValue = est.depth,
                        colorStrength = est.colorStrength,
                        dehaze = est.dehaze,
                        clarity = est.clarity,
                        temperature = est.temperature,
                        waterColorAlreadyProcessed = false,
                        profile = "default",
                    ),
                ).jobId
            } catch (e: CancellationException) {
                throw e
            } catch (_: Exception) {
                null
            }
            var processed: ByteArray? = null
            // The job is waited on only when creation returned an id. Otherwise processed stays
            // null and decode gives null.
            if (jobId != null) {
                processed = try {
                    repo.waitForImageProcessJob(jobId)
                } catch (e: CancellationException) {
                    throw e
                } catch (_: Exception) {
                    null
                }
            }
            val fromJob = decode(processed)
            if (fromJob != null) {
                out = fromJob
            } else {
                var fromAi: Bitmap? = null
                try {
                    // depthMeters is est.depth scaled by 40/100, so a depth of 30 gives 12.0.
                    // colorStrength is (dehaze + colorStrength) / 130, clamped to 0.3..1.0. For
                    // example, 0 and 70 give about 0.54, 0 and 20 give 0.15, which is raised to
                    // 0.3, and any sum of 130 or more gives 1.0.
                    fromAi = decode(
                        repo.processUnderwaterPhotoWithAI(
                            imageBytes = uploadBytes,
                            depthMeters = est.depth * 40.0 / 100.0,
                            colorStrength = max(
                                0.3,
                                min(1.0, (est.dehaze + est.colorStrength) / 130.0),
                            ),
                            waterColorAlreadyProcessed = false,
                            profile = "default",
                        ),
                    )
                } catch (e: CancellationException) {
                    throw e
                } catch (_: Exception) { }
                if (fromAi != null) {
                    out = fromAi
                    setAi(null)
                } else {
                    // The hint is shown through the error slot while the locally corrected bitmap
                    // becomes the preview.
                    setAi(context.getString(R.string.dive_editor_local_fallback_hint))
                    out = withContext(Dispatchers.IO) { applyLocalFallbackMatrix(originalBmp) }
                }
            }
        }

        // Reached only when no cancellation happened. A cancelled run never publishes a preview.
        setPreview(out)
    } catch (_: CancellationException) {
    } finally {
        // A cancelled run leaves the flag to whoever cancelled it: cancel and discard clear it, and
        // a new photo's run has already set it for itself.
        if (coroutineContext.isActive) setProcessing(false)
    }
}

/** Recycles the bitmaps once the jobs this scope runs now (processing, save, share) have ended. */
private fun CoroutineScope.recycleAfterRunningWork(vararg bitmaps: Bitmap?) {
    // The snapshot holds the children running at call time. Jobs started later, including the run
    // for a newly picked URI, are not waited for.
    val running = coroutineContext.job.children.toList()
    // Launching returns at once, so callers can clear their state right away while the recycling
    // waits in the background.
    launch {
        running.joinAll()
        // Null entries are skipped, so callers can pass bitmaps that were never set.
        bitmaps.forEach { it?.recycle() }
    }
}

/**
 * Used only as the last source. It draws into a new ARGB_8888 bitmap of the same size and leaves
 * the source unchanged.
 */
private fun applyLocalFallbackMatrix(source: Bitmap): Bitmap {
    val w = source.width
    val h = source.height
    val res = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
    val canvas = android.graphics.Canvas(res)
    val paint = android.graphics.Paint(android.graphics.Paint.ANTI_ALIAS_FLAG)
    // Uniform contrast gain on RGB with a negative offset; alpha unchanged.
    val cm = ColorMatrix(
        floatArrayOf(
            1.265f, 0f, 0f, 0f, -18.619999f,
            0f, 1.265f, 0f, 0f, -18.619999f,
            0f, 0f, 1.265f, 0f, -18.619999f,
            0f, 0f, 0f, 1f, 0f,
        ),
    )
    // Each RGB channel becomes 1.265 × value − 18.62. For example, 100 becomes about 107.9.
    // Results outside 0..255 are clamped by the colour filter.
    paint.colorFilter = ColorMatrixColorFilter(cm)
    canvas.drawBitmap(source, 0f, 0f, paint)
    return res
}
