/*
 * Renders the body of a fullscreen post composer: a scrolling column with a text field, quick-tag
 * chips, buttons for gallery photos, camera photos and dive logs, previews of what is attached,
 * and a post button. The caller owns every piece of editable state through MutableState holders:
 * the text, selected photos, camera target uri, selected dive id and the dialog flags. This class
 * only reads and writes those holders. Photo picking and camera capture run through launchers the
 * caller supplies, and their results arrive outside this class. Dive-log data and its loading and
 * error flags are read from State values, and retries go to the view model. The post button passes
 * context, text, photos and dive id to onPost.
 */
package com.elronex.app.ui.feed

import android.content.Context
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AssistChip
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.elronex.app.R
import com.elronex.app.data.remote.dto.DiveLogDto
import com.elronex.app.ui.theme.IosDesign
import com.elronex.app.ui.util.fileProviderImageUri
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import java.io.File

/**
 * Implements the composable function type `(PaddingValues) -> Unit`, so an instance can be passed
 * wherever such a content lambda is expected, with all behaviour in invoke.
 */
internal class CreatePostFullscreenContent(
    private val onPost: (Context, String, List<Uri>, String?) -> Unit,
    private val context: Context,
    private val text: MutableState<String>,
    private val quickTags: List<String>,
    private val picker: ManagedActivityResultLauncher<PickVisualMediaRequest, List<@JvmSuppressWildcards Uri>>,
    private val takePostPhoto: ManagedActivityResultLauncher<Uri, Boolean>,
    private val diveLogsLoading: State<Boolean>,
    private val diveLogs: State<List<DiveLogDto>>,
    private val diveLogsLoadError: State<String?>,
    private val scope: CoroutineScope,
    private val selectedPhotos: MutableState<List<Uri>>,
    private val postCameraTarget: MutableState<Uri?>,
    private val snackbarHostState: SnackbarHostState,
    private val showEmptyDivesDialog: MutableState<Boolean>,
    private val showDivePicker: MutableState<Boolean>,
    private val vm: FeedViewModel,
    private val selectedDiveLogId: MutableState<String?>
) : @Composable (PaddingValues) -> Unit {
    @Composable
    override fun invoke(innerPadding: PaddingValues) {
        // The outer column takes the caller's inner padding and fills the screen. Its only child
        // is the weighted scrolling column, so the padding keeps all content clear of any bars the
        // caller places around it.
        Column(
            modifier = Modifier
                .padding(innerPadding)
                .fillMaxSize(),
        ) {
                            // weight(1f, fill = true) gives this column all of the outer column's
                            // height, and verticalScroll lets longer content scroll inside it. The
                            // extra 24dp bottom padding keeps the post button off the bottom edge
                            // when scrolled fully down.
                            Column(
                                modifier = Modifier
                                    .weight(1f, fill = true)
                                    .verticalScroll(rememberScrollState())
                                    .padding(
                                        horizontal = IosDesign.screenPadding,
                                        vertical = 0.dp,
                                    )
                                    .padding(bottom = 24.dp),
                            ) {
                                // Every edit goes straight into the shared text state. That same
                                // state drives both the quick-tag chips and the post button's
                                // enabled check below.
                                OutlinedTextField(
                                    value = text.value,
                                    onValueChange = { text.value = it },
                                    modifier = Modifier.fillMaxWidth(),
                                    label = { Text(stringResource(R.string.feed_share_experience)) },
                                    placeholder = null,
                                    minLines = 4,
                                )
                                Spacer(Modifier.height(8.dp))
                                Row(
                                    modifier = Modifier
                                        .horizontalScroll(rememberScrollState()),
                                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                                    verticalAlignment = Alignment.Top
                                ) {
                                    quickTags.forEach { tag ->
                                        AssistChip(
                                            onClick = {
                                                if (!text.value.contains(tag)) {
                                                    // A chip appends its tag and a trailing space. For
                                                    // example, "Nice dive" with "#reef" gives "Nice dive
                                                    // #reef ", and an empty text gives "#reef " because
                                                    // trim removes the leading space. The guard is a
                                                    // plain substring check, so a tag already found
                                                    // inside a longer word is treated as present and is
                                                    // not added.
                                                    text.value = (text.value + " " + tag).trim() + " "
                                                }
                                            },
                                            label = { Text(tag) }
                                        )
                                    }
                                }
                                Spacer(Modifier.height(12.dp))
                                Row(Modifier, horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                                    // The gallery picker is limited to images. Unlike the camera
                                    // button, it checks no photo count before launching.
                                    OutlinedButton(
                                        onClick = {
                                            picker.launch(
                                                PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly)
                                            )
                                        }
                                    ) { Text(stringResource(R.string.feed_add_photo)) }
                                    // The camera path stops at 10 photos, through both the click
                                    // guard and enabled. It creates a cache-dir file named with
                                    // the current millisecond timestamp and turns it into a uri
                                    // with fileProviderImageUri. That uri is stored in
                                    // postCameraTarget before launching, because the launcher's
                                    // result is only a Boolean and does not carry the uri.
                                    OutlinedButton(
                                        onClick = {
                                            if (selectedPhotos.value.size >= 10) return@OutlinedButton
                                            val f = File(context.cacheDir, "feed_post_${System.currentTimeMillis()}.jpg")
                                            f.parentFile?.mkdirs()
                                            val u = fileProviderImageUri(context, f)
                                            postCameraTarget.value = u
                                            // Launch failures (e.g. no camera app) are ignored.
                                            runCatching { takePostPhoto.launch(u) }
                                        },
                                        enabled = selectedPhotos.value.size < 10
                                    ) { Text(stringResource(R.string.feed_take_photo)) }
                                    // The dive button does nothing while logs are loading, both
                                    // through enabled and through the early return. With logs
                                    // present it opens the picker. With no logs it shows a
                                    // snackbar if loading failed, and the empty-dives dialog
                                    // otherwise.
                                    OutlinedButton(
                                        onClick = {
                                            if (diveLogsLoading.value) return@OutlinedButton
                                            if (diveLogs.value.isEmpty()) {
                                                if (diveLogsLoadError.value != null) {
                                                    // The snackbar helper is called inside a coroutine
                                                    // on the supplied scope, because a click handler is
                                                    // not a coroutine.
                                                    scope.launch { showLoadErrorSnackbar(snackbarHostState, context) }
                                                } else {
                                                    showEmptyDivesDialog.value = true
                                                }
                                            } else {
                                                showDivePicker.value = true
                                            }
                                        },
                                        enabled = !diveLogsLoading.value
                                    ) { Text(stringResource(R.string.feed_add_dive)) }
                                }
                                // A load error takes priority and shows its message plus a retry
                                // button. The no-dives hint shows only when there is no error,
                                // loading has finished and the list is empty, so neither text
                                // shows while loading.
                                val loadErr = diveLogsLoadError.value
                                if (loadErr != null) {
                                    Spacer(Modifier.height(6.dp))
                                    Text(
                                        stringResource(R.string.feed_dive_logs_load_error, loadErr),
                                        color = MaterialTheme.colorScheme.error,
                                        style = MaterialTheme.typography.bodySmall
                                    )
                                    // Retry asks the view model to load dive logs again. This
                                    // composable reads the outcome only through the State values
                                    // passed in.
                                    TextButton(onClick = { vm.loadDiveLogs() }) {
                                        Text(stringResource(R.string.common_retry))
                                    }
                                } else if (!diveLogsLoading.value && diveLogs.value.isEmpty()) {
                                    Spacer(Modifier.height(6.dp))
                                    Text(
                                        stringResource(R.string.feed_no_dives_for_post),
                                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                                        style = MaterialTheme.typography.bodySmall
                                    )
                                }
                                // Thumbnails are shown only when photos are selected. Each one is
                                // looked up by its position in the current list.
                                if (selectedPhotos.value.isNotEmpty()) {
                                    Spacer(Modifier.height(8.dp))
                                    LazyRow(
                                        horizontalArrangement = Arrangement.spacedBy(6.dp),
                                    ) {
                                        items(selectedPhotos.value.size) { idx ->
                                            PhotoThumbnail(selectedPhotos.value[idx])
                                        }
                                    }
                                }
                                val selId = selectedDiveLogId.value
                                if (!selId.isNullOrBlank()) {
                                    Spacer(Modifier.height(6.dp))
                                    // The attached dive is looked up among the loaded logs. If it
                                    // is not there, the raw id is shown in place of the date and
                                    // the depth shows as 0. toInt truncates, so a maxDepth of 18.7
                                    // displays as 18.
                                    val dl = diveLogs.value.find { it.id == selId }
                                    val dateS = dl?.date ?: selectedDiveLogId.value.orEmpty()
                                    val maxD = dl?.maxDepth?.toInt() ?: 0
                                    Text(
                                        stringResource(R.string.feed_dive_attached, dateS, maxD),
                                        style = MaterialTheme.typography.bodySmall
                                    )
                                    Row(
                                        Modifier,
                                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                                        verticalAlignment = Alignment.Top
                                    ) {
                                        TextButton(onClick = {
                                            val logs = diveLogs.value
                                            if (logs.isNotEmpty()) {
                                                val curId = selectedDiveLogId.value
                                                // Step to the next dive, wrapping around; an unknown id selects the first one.
                                                val idx = logs.indexOfFirst { it.id == curId }
                                                // For logs [a, b, c]: with b selected, idx 1 gives
                                                // index 2, which is c; with c selected, 3 % 3 gives
                                                // 0, which is a; with an unknown id, indexOfFirst
                                                // returns -1, giving 0, which is a. With an empty
                                                // list the click does nothing.
                                                selectedDiveLogId.value = logs[(idx + 1).coerceAtLeast(0) % logs.size].id
                                            }
                                        }) { Text(stringResource(R.string.feed_next_dive)) }
                                        // Clearing the id hides this whole block, because the
                                        // block is shown only for a non-blank id.
                                        TextButton(onClick = { selectedDiveLogId.value = null }) { Text(stringResource(R.string.feed_remove)) }
                                    }
                                }
                                Spacer(Modifier.height(16.dp))
                                // Posting is allowed when any one of these is present: non-blank
                                // text, at least one photo, or a selected dive id. onPost receives
                                // the current values at the moment of the click.
                                Button(
                                    onClick = { onPost(context, text.value, selectedPhotos.value, selectedDiveLogId.value) },
                                    modifier = Modifier.fillMaxWidth(),
                                    enabled = text.value.isNotBlank() || selectedPhotos.value.isNotEmpty() || selectedDiveLogId.value != null
                                ) { Text(stringResource(R.string.feed_post)) }
                            }
        }
    }
}
