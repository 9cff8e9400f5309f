/*
 * Renders the profile edit form for one user snapshot and saves it. Every piece of UI state is a
 * holder passed in from outside, so the class only reads and writes those holders. Its own
 * remembered values are the save handler and an interaction source. While the user State is null
 * only a spinner shows; once it holds a value, the code draws an avatar header, an optional
 * image-source dialog and a scrolling column of text fields and three dropdowns bound to the
 * holders. A non-null readyAvatar is previewed in place of the stored avatar. On save it is
 * uploaded first, then an UpdateProfileRequest built from the holders is sent; on success the view
 * models are updated, a timestamp is left for the previous screen and the screen pops back.
 */
package com.elronex.app.ui.profile

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.MenuAnchorType
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.navigation.NavController
import coil.compose.AsyncImage
import com.elronex.app.R
import com.elronex.app.data.AuthRepository
import com.elronex.app.data.FeedRepository
import com.elronex.app.data.remote.dto.UpdateProfileRequest
import com.elronex.app.data.remote.dto.UserDto
import com.elronex.app.ui.main.SessionViewModel
import com.elronex.app.util.absoluteMediaUrl
import java.io.File
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** Body of the edit screen's scaffold. */
internal class EditProfileRouteContent(
    private val user: State<UserDto?>,
    private val showPhotoOptions: MutableState<Boolean>,
    private val pickFromGallery: ManagedActivityResultLauncher<PickVisualMediaRequest, Uri?>,
    private val ctx: Context,
    private val takePicture: ManagedActivityResultLauncher<Uri, Boolean>,
    private val scope: CoroutineScope,
    private val cameraCaptureUri: MutableState<Uri?>,
    private val snackbar: SnackbarHostState,
    private val apiRoot: MutableState<String>,
    private val readyAvatar: State<Uri?>,
    private val feedRepo: FeedRepository,
    private val repo: AuthRepository,
    private val sessionVm: SessionViewModel,
    private val editVm: EditProfileViewModel,
    private val innerNav: NavController,
    private val fullName: MutableState<String>,
    private val username: MutableState<String>,
    private val locale: Locale,
    private val countryCode: MutableState<String>,
    private val showCountryPicker: MutableState<Boolean>,
    private val certExpanded: MutableState<Boolean>,
    private val certificationLevel: MutableState<String>,
    private val agencyExpanded: MutableState<Boolean>,
    private val certifyingAgency: MutableState<String>,
    private val divesExpanded: MutableState<Boolean>,
    private val totalDivesRange: MutableState<String>,
    private val phone: MutableState<String>,
    private val bio: MutableState<String>,
    private val language: MutableState<String>,
    private val saving: MutableState<Boolean>,
) {
    // Takes the scaffold's inner padding and applies it to both the loading column and the form,
    // so content is inset the same way in both states.
    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    operator fun invoke(padding: PaddingValues) {
        // Reading user.value here subscribes this composable to the holder, so it recomposes when
        // the user arrives or is replaced.
        val u = user.value
        // Null means no user snapshot yet. Only a spinner is composed, and the early return skips
        // the dialog and the whole form, so no field holder is read or shown before a snapshot
        // exists.
        if (u == null) {
            Column(
                Modifier.fillMaxSize().padding(padding),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Spacer(Modifier.height(48.dp))
                CircularProgressIndicator()
            }
            return
        }
        // A non-null local used by the avatar fallback and as a key of the remembered save
        // handler, so a new user snapshot rebuilds that handler.
        val dto = u
        // The dialog is composed only while this flag is true. The avatar circle and the
        // change-photo button both set it, and each option clears it before acting, so the dialog
        // closes before the picker or camera opens.
        if (showPhotoOptions.value) {
            AlertDialog(
                onDismissRequest = { showPhotoOptions.value = false },
                confirmButton = { PhotoOptionsDismissButton(showPhotoOptions)() },
                title = { Text(stringResource(R.string.image_source_choose_title)) },
                text = {
                    Column {
                        // Restricts the system picker to images; the picked URI comes back through
                        // the launcher's own result callback, not through this click handler.
                        TextButton(
                            onClick = {
                                showPhotoOptions.value = false
                                pickFromGallery.launch(
                                    PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly),
                                )
                            },
                        ) {
                            Text(stringResource(R.string.photo_choose_gallery))
                        }
                        TextButton(
                            onClick = {
                                showPhotoOptions.value = false
                                scope.launch {
                                    // runCatching turns any exception from creating the file,
                                    // resolving the content URI or launching the camera into the
                                    // image_capture_unavailable snackbar, instead of letting it
                                    // escape the coroutine.
                                    runCatching {
                                        // The camera permission is only checked here, never
                                        // requested. Without it the user gets a snackbar and no
                                        // temp file is created.
                                        if (ContextCompat.checkSelfPermission(ctx, Manifest.permission.CAMERA) !=
                                            PackageManager.PERMISSION_GRANTED
                                        ) {
                                            snackbar.showSnackbar(ctx.getString(R.string.camera_permission_required))
                                            // Because runCatching is inline, this returns from the
                                            // whole launch block, so the onFailure snackbar is not
                                            // shown on top of the permission message.
                                            return@launch
                                        }
                                        // Each capture gets a fresh file in the cache directory;
                                        // createTempFile adds its own unique part between the
                                        // given prefix and the .jpg suffix.
                                        val f = File.createTempFile("avatar_${System.currentTimeMillis()}", ".jpg", ctx.cacheDir)
                                        // The camera app writes through a content URI. The
                                        // authority is the package name plus .fileprovider; if no
                                        // FileProvider is declared with it, getUriForFile throws
                                        // and the onFailure branch runs.
                                        val uri = FileProvider.getUriForFile(ctx, "${ctx.packageName}.fileprovider", f)
                                        // Stored before launching because the TakePicture contract
                                        // returns only a Boolean. The target URI therefore has to
                                        // be kept in shared state to be read when the result
                                        // arrives.
                                        cameraCaptureUri.value = uri
                                        takePicture.launch(uri)
                                    }.onFailure {
                                        snackbar.showSnackbar(ctx.getString(R.string.image_capture_unavailable))
                                    }
                                }
                            },
                        ) {
                            Text(stringResource(R.string.photo_choose_camera))
                        }
                    }
                },
            )
        }
        // The outer column stacks a fixed avatar header above a form area that takes the remaining
        // height.
        Column(
            Modifier
                .fillMaxSize()
                .padding(padding)
                .padding(horizontal = 20.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                val avatarSize = 96.dp
                // Clipping comes before the background and clickable, so the tint and the click
                // ripple stay inside the circle. The primary border appears only while a freshly
                // picked image is being previewed.
                Box(
                    modifier = Modifier
                        .size(avatarSize)
                        .clip(CircleShape)
                        .then(
                            if (readyAvatar.value != null) {
                                Modifier.border(2.dp, MaterialTheme.colorScheme.primary, CircleShape)
                            } else {
                                Modifier
                            },
                        )
                        .background(MaterialTheme.colorScheme.primary.copy(alpha = 0.12f))
                        .clickable {
                            showPhotoOptions.value = true
                        },
                    contentAlignment = Alignment.Center,
                ) {
                    // Precedence: a picked local image first, then the stored avatar URL, then the
                    // uppercase initial of the display name.
                    when {
                        readyAvatar.value != null -> AsyncImage(
                            model = readyAvatar.value,
                            contentDescription = stringResource(R.string.profile_edit_avatar_accessibility),
                            modifier = Modifier.matchParentSize(),
                            contentScale = ContentScale.Crop,
                        )
                        // A null, empty or whitespace-only avatarUrl falls to the initial.
                        // Otherwise the trimmed path is resolved against the current apiRoot.
                        dto.avatarUrl?.trim()?.isNotEmpty() == true -> {
                            val abs = absoluteMediaUrl(apiRoot.value, dto.avatarUrl!!.trim())
                            // Only a result starting with http in any case, which covers https, is
                            // loaded as an image. Anything else shows the initial, just as if
                            // there were no avatar.
                            if (abs.startsWith("http", ignoreCase = true)) {
                                AsyncImage(
                                    model = abs,
                                    contentDescription = stringResource(R.string.profile_edit_avatar_accessibility),
                                    modifier = Modifier.matchParentSize(),
                                    contentScale = ContentScale.Crop,
                                )
                            } else {
                                // Takes the first character of the trimmed display name and
                                // uppercases it, so " diver" gives D. A blank name has no first
                                // character and gives ?.
                                Text(
                                    dto.displayName().trim().firstOrNull()?.uppercaseChar()?.toString() ?: "?",
                                    style = MaterialTheme.typography.headlineMedium,
                                    color = MaterialTheme.colorScheme.primary,
                                    fontWeight = FontWeight.Bold,
                                )
                            }
                        }
                        else -> Text(
                            dto.displayName().trim().firstOrNull()?.uppercaseChar()?.toString() ?: "?",
                            style = MaterialTheme.typography.headlineMedium,
                            color = MaterialTheme.colorScheme.primary,
                            fontWeight = FontWeight.Bold,
                        )
                    }
                }
                Spacer(modifier = Modifier.height(8.dp))
                // A second entry point to the same image-source dialog as tapping the circle.
                TextButton(
                    onClick = {
                        showPhotoOptions.value = true
                    },
                ) {
                    Text(stringResource(R.string.profile_edit_change_photo))
                }
            }

            // weight(1f) gives this column the height left under the header. That bounded height
            // lets verticalScroll work and keeps the avatar fixed while the fields scroll.
            Column(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxWidth()
                    .verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                Spacer(modifier = Modifier.height(8.dp))
                // Each text field writes every keystroke straight into its holder. Nothing is
                // trimmed or validated until the save handler runs.
                OutlinedTextField(
                    value = fullName.value,
                    onValueChange = { fullName.value = it },
                    label = { Text(stringResource(R.string.profile_edit_label_full_name)) },
                    modifier = Modifier.fillMaxWidth(),
                    singleLine = true,
                )
                Spacer(modifier = Modifier.height(12.dp))
                OutlinedTextField(
                    value = username.value,
                    onValueChange = { username.value = it },
                    label = { Text(stringResource(R.string.onboarding_username)) },
                    modifier = Modifier.fillMaxWidth(),
                    singleLine = true,
                )
                Spacer(modifier = Modifier.height(12.dp))
                // The overlay box is declared after the field, so it draws on top and receives the
                // taps. indication = null suppresses the ripple.
                Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.TopStart) {
                    // The field shows countryLabel's result for the stored code and locale.
                    // Because it is read-only and its onValueChange ignores input, countryCode
                    // changes only through the country picker.
                    val countryDisplay = countryLabel(countryCode.value, locale)
                    OutlinedTextField(
                        value = countryDisplay,
                        onValueChange = {},
                        label = { Text(stringResource(R.string.onboarding_country)) },
                        modifier = Modifier.fillMaxWidth(),
                        singleLine = true,
                        readOnly = true,
                    )
                    // Transparent layer that opens the country picker when the field is tapped
                    Box(
                        Modifier
                            .matchParentSize()
                            .clickable(
                                interactionSource = remember { MutableInteractionSource() },
                                indication = null,
                                onClick = {
                                    showCountryPicker.value = true
                                },
                            ),
                    )
                }
                Spacer(modifier = Modifier.height(12.dp))
                // All three dropdowns follow one pattern. A read-only anchor field shows the
                // holder, its onValueChange ignores input, and clicking a menu item both stores
                // the option and closes the menu.
                ExposedDropdownMenuBox(
                    expanded = certExpanded.value,
                    onExpandedChange = { certExpanded.value = it },
                ) {
                    // PrimaryNotEditable marks the anchor as a non-typing field, so a tap toggles
                    // the menu through onExpandedChange instead of opening a keyboard.
                    OutlinedTextField(
                        value = certificationLevel.value,
                        onValueChange = {},
                        modifier = Modifier
                            .menuAnchor(MenuAnchorType.PrimaryNotEditable)
                            .fillMaxWidth(),
                        readOnly = true,
                        label = { Text(stringResource(R.string.onboarding_certification_level)) },
                        trailingIcon = {
                            ExposedDropdownMenuDefaults.TrailingIcon(expanded = certExpanded.value)
                        },
                    )
                    ExposedDropdownMenu(
                        expanded = certExpanded.value,
                        onDismissRequest = { certExpanded.value = false },
                    ) {
                        // The chosen string is stored exactly as listed and later sent as level
                        // without trimming.
                        certificationLevelOptions.forEach { level ->
                            DropdownMenuItem(
                                text = { Text(level) },
                                onClick = {
                                    certificationLevel.value = level
                                    certExpanded.value = false
                                },
                            )
                        }
                    }
                }
                Spacer(modifier = Modifier.height(12.dp))
                ExposedDropdownMenuBox(
                    expanded = agencyExpanded.value,
                    onExpandedChange = { agencyExpanded.value = it },
                ) {
                    OutlinedTextField(
                        value = certifyingAgency.value,
                        onValueChange = {},
                        modifier = Modifier
                            .menuAnchor(MenuAnchorType.PrimaryNotEditable)
                            .fillMaxWidth(),
                        readOnly = true,
                        label = { Text(stringResource(R.string.onboarding_agency)) },
                        trailingIcon = {
                            ExposedDropdownMenuDefaults.TrailingIcon(expanded = agencyExpanded.value)
                        },
                    )
                    ExposedDropdownMenu(
                        expanded = agencyExpanded.value,
                        onDismissRequest = { agencyExpanded.value = false },
                    ) {
                        // No item clears the agency. Once an agency is chosen it can only be
                        // swapped for another, and it stays null in the request only while the
                        // holder is blank.
                        certifyingAgencyOptions.forEach { agency ->
                            DropdownMenuItem(
                                text = { Text(agency) },
                                onClick = {
                                    certifyingAgency.value = agency
                                    agencyExpanded.value = false
                                },
                            )
                        }
                    }
                }
                Spacer(modifier = Modifier.height(12.dp))
                ExposedDropdownMenuBox(
                    expanded = divesExpanded.value,
                    onExpandedChange = { divesExpanded.value = it },
                ) {
                    OutlinedTextField(
                        value = totalDivesRange.value,
                        onValueChange = {},
                        modifier = Modifier
                            .menuAnchor(MenuAnchorType.PrimaryNotEditable)
                            .fillMaxWidth(),
                        readOnly = true,
                        label = { Text(stringResource(R.string.profile_approx_dives_label)) },
                        trailingIcon = {
                            ExposedDropdownMenuDefaults.TrailingIcon(expanded = divesExpanded.value)
                        },
                    )
                    ExposedDropdownMenu(
                        expanded = divesExpanded.value,
                        onDismissRequest = { divesExpanded.value = false },
                    ) {
                        // The chosen label is sent unchanged as totalDivesOption.
                        totalDivesOptionsList.forEach { opt ->
                            DropdownMenuItem(
                                text = { Text(opt) },
                                onClick = {
                                    totalDivesRange.value = opt
                                    divesExpanded.value = false
                                },
                            )
                        }
                    }
                }
                Spacer(modifier = Modifier.height(12.dp))
                // Trimmed at save time. An empty phone is sent as an empty string, not as null.
                OutlinedTextField(
                    value = phone.value,
                    onValueChange = { phone.value = it },
                    label = { Text(stringResource(R.string.profile_edit_phone)) },
                    modifier = Modifier.fillMaxWidth(),
                    singleLine = true,
                )
                Spacer(modifier = Modifier.height(12.dp))
                // Multi-line with at least three visible lines. Without singleLine, newlines are
                // kept in the holder and survive the trim unless they sit at the ends.
                OutlinedTextField(
                    value = bio.value,
                    onValueChange = { bio.value = it },
                    label = { Text(stringResource(R.string.profile_edit_bio)) },
                    modifier = Modifier.fillMaxWidth(),
                    minLines = 3,
                )
                Spacer(modifier = Modifier.height(12.dp))
                // A free-text field: whatever is typed, trimmed, is sent as language with no check
                // against a list.
                OutlinedTextField(
                    value = language.value,
                    onValueChange = { language.value = it },
                    label = { Text(stringResource(R.string.profile_edit_language)) },
                    modifier = Modifier.fillMaxWidth(),
                    singleLine = true,
                )
                Spacer(modifier = Modifier.height(24.dp))
                // The handler is rebuilt only when one of these keys changes, and dto makes a
                // new user snapshot produce a new handler. The form MutableState holders are not
                // keys because their .value is read at click time, so the current field contents
                // are always sent.
                val onSaveClick: () -> Unit = remember(
                    scope,
                    ctx,
                    readyAvatar,
                    feedRepo,
                    dto,
                    repo,
                    sessionVm,
                    editVm,
                    innerNav,
                ) {
                    {
                        // Only the full name is required. A blank or whitespace-only name shows a
                        // snackbar and never sets saving, so the button stays enabled.
                        if (fullName.value.isBlank()) {
                            scope.launch {
                                snackbar.showSnackbar(
                                    ctx.getString(R.string.profile_edit_names_required),
                                )
                            }
                        } else {
                            // A new coroutine per click. The button is disabled as soon as saving
                            // is set, which keeps a second save from starting while this one runs.
                            scope.launch {
                                saving.value = true
                                // The finally lowers saving on every exit: a blank or failed
                                // upload, a failed update, success after navigation, and
                                // cancellation of the scope.
                                try {
                                    // Stays null unless a new image was picked and uploaded, so
                                    // the request's avatarUrl is null when nothing new was chosen.
                                    var avatarUrlForSave: String? = null
                                    // Read once when the coroutine starts, so a pick made while
                                    // the save is running is not part of this request.
                                    val pickedUri = readyAvatar.value
                                    if (pickedUri != null) {
                                        // The upload runs on the IO dispatcher. The coroutine then
                                        // resumes on the scope's dispatcher to show snackbars and
                                        // touch state.
                                        val upload = withContext(Dispatchers.IO) {
                                            feedRepo.uploadPostImage(ctx, "avatars", pickedUri)
                                        }
                                        // Result.fold is inline, so return@launch in either branch
                                        // ends the whole save. A successful upload with a blank
                                        // path counts as an error, and the profile update is then
                                        // never sent.
                                        upload.fold(
                                            onSuccess = { path ->
                                                if (path.isBlank()) {
                                                    snackbar.showSnackbar(
                                                        ctx.getString(R.string.api_error_generic),
                                                    )
                                                    return@launch
                                                }
                                                avatarUrlForSave = path
                                            },
                                            onFailure = { e ->
                                                snackbar.showSnackbar(
                                                    e.message ?: ctx.getString(R.string.api_error_generic),
                                                )
                                                return@launch
                                            },
                                        )
                                    }
                                    // Blank agency and blank country become null, while text
                                    // fields are trimmed and dropdown values pass through. For
                                    // example, country "  " gives null, agency "" gives null and
                                    // phone " 123 " gives "123".
                                    val agencyValue = certifyingAgency.value.ifBlank { null }
                                    // On success, the returned user is pushed to both view models.
                                    // The timestamp is written into the previous back-stack
                                    // entry's savedStateHandle under profile_updated_at before
                                    // popBackStack, because after the pop previousBackStackEntry
                                    // no longer points at that screen. On failure the form stays
                                    // open, and the exception message, or a generic one, is shown.
                                    repo.updateMyProfile(
                                        UpdateProfileRequest(
                                            displayName = fullName.value.trim(),
                                            username = username.value.trim(),
                                            level = certificationLevel.value,
                                            certificationAgency = agencyValue,
                                            totalDivesOption = totalDivesRange.value,
                                            phone = phone.value.trim(),
                                            bio = bio.value.trim(),
                                            language = language.value.trim(),
                                            country = countryCode.value.trim().takeIf { it.isNotEmpty() },
                                            avatarUrl = avatarUrlForSave,
                                        )
                                    ).fold(
                                        onSuccess = { updated ->
                                            sessionVm.setDisplayUser(updated)
                                            sessionVm.refreshProfile()
                                            editVm.setUser(updated)
                                            innerNav.previousBackStackEntry?.savedStateHandle?.set("profile_updated_at", System.currentTimeMillis())
                                            innerNav.popBackStack()
                                        },
                                        onFailure = { e ->
                                            snackbar.showSnackbar(e.message ?: ctx.getString(R.string.api_error_generic))
                                        },
                                    )
                                } finally {
                                    saving.value = false
                                }
                            }
                        }
                    }
                }
                // onSaveClick is the remembered lambda, so its identity changes only with the keys
                // listed above, and the button is disabled while saving is true.
                Button(
                    onClick = onSaveClick,
                    modifier = Modifier.fillMaxWidth(),
                    enabled = !saving.value,
                ) {
                    // While a save runs, the label becomes a small onPrimary spinner followed by
                    // the saving text; otherwise the button shows the plain save label.
                    if (saving.value) {
                        Row(
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.Center,
                        ) {
                            CircularProgressIndicator(
                                modifier = Modifier.size(20.dp),
                                strokeWidth = 2.dp,
                                color = MaterialTheme.colorScheme.onPrimary,
                            )
                            Text(
                                stringResource(R.string.profile_edit_saving),
                                modifier = Modifier.padding(start = 8.dp),
                            )
                        }
                    } else {
                        Text(stringResource(R.string.profile_edit_save))
                    }
                }
            }
        }
    }
}
