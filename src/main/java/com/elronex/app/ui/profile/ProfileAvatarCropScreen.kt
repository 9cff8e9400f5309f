/*
 * Shows a square crop editor for a pending avatar image and shares its result with the
 * edit-profile screen through that screen's view model, taken from the "edit_profile" back-stack
 * entry. The pending source URI comes from that view model, while zoom and pan live here and feed
 * ProfileAvatarCropEditor. On Done, ProfileAvatarCropMath renders a JPEG from the same scale and
 * pan, the bytes go to a cache file, and that file's URI is handed back before popping. If the
 * parent entry or the pending URI is missing, the screen pops at once.
 */
package com.elronex.app.ui.profile

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.elronex.app.R
import com.elronex.app.ui.theme.elroNexTopAppBarColors
import com.elronex.app.ui.util.fileProviderImageUri
import java.io.File
import kotlinx.coroutines.launch

/**
 * The same value sizes the editor and, converted to pixels, is passed to renderSquareJpeg with the
 * scale and pan, so both work from one frame size; at density 2.0 it becomes 640f.
 */
private val AvatarCropEditSide = 320.dp

/** Full-screen square crop of the profile avatar. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ProfileAvatarCropRoute(innerNav: NavController) {
    // getBackStackEntry throws when the route is not on the back stack, and the catch turns that
    // into null; the lookup is remembered per NavController.
    val backStackEntry =
        remember(innerNav) {
            try {
                innerNav.getBackStackEntry("edit_profile")
            } catch (e: Exception) {
                null
            }
        }

    // Without the parent entry there is no shared view model to read from or write to, so the
    // screen leaves, and the return skips the rest of the composition.
    if (backStackEntry == null) {
        LaunchedEffect(Unit) { innerNav.popBackStack() }
        return
    }

    val owner = backStackEntry
    // The entry's default creation extras let its default factory build the view model as the edit
    // screen would, even if this route requests it first.
    val defaultFactoryExtras =
        if (owner is HasDefaultViewModelProviderFactory) {
            owner.defaultViewModelCreationExtras
        } else {
            CreationExtras.Empty
        }

    // Scoping to the parent entry gives the same instance the edit screen uses, so values set here
    // are visible there after popping.
    val parentVm: EditProfileViewModel =
        viewModel(
            viewModelStoreOwner = owner,
            extras = defaultFactoryExtras,
        )

    val pending by parentVm.pendingAvatarCropUri.collectAsStateWithLifecycle()
    val context = LocalContext.current
    val density = LocalDensity.current
    val scope = rememberCoroutineScope()
    val snackbarHostState = remember { SnackbarHostState() }

    val imageUri = pending

    // Both states are keyed on the image URI, and the effect below also resets them, so a new
    // image always starts at scale 1 with no pan.
    val avatarScale = remember(imageUri) { mutableFloatStateOf(1f) }
    val avatarPan = remember(imageUri) { mutableStateOf(Offset.Zero) }

    LaunchedEffect(imageUri) {
        avatarScale.floatValue = 1f
        avatarPan.value = Offset.Zero
    }

    // A null pending URI leaves nothing to crop, so the screen pops instead of showing an empty
    // editor.
    if (imageUri == null) {
        LaunchedEffect(Unit) { innerNav.popBackStack() }
        return
    }

    // Returns false when the renderer yields null, leaving the view model untouched so the screen
    // stays open for the error snackbar.
    fun exportAndApply(): Boolean {
        val sidePx = with(density) { AvatarCropEditSide.toPx() }
        val bytes =
            ProfileAvatarCropMath.renderSquareJpeg(
                context,
                imageUri,
                sidePx,
                avatarScale.floatValue,
                avatarPan.value,
            ) ?: return false
        // The millisecond timestamp gives each export its own file name, so a new crop gets a new
        // URI.
        val f = File(context.cacheDir, "profile_avatar_sq_${System.currentTimeMillis()}.jpg")
        f.writeBytes(bytes)
        // Only the ready cropped URI is set here; the Done handler does the pop.
        parentVm.setReadyAvatarCropped(fileProviderImageUri(context, f))
        return true
    }

    // Back calls clearPendingOnly and pops without exporting; Done pops only when the export
    // succeeded.
    Scaffold(
        topBar = {
            val bar = elroNexTopAppBarColors()
            TopAppBar(
                title = { Text(stringResource(R.string.profile_avatar_crop_title)) },
                navigationIcon = {
                    IconButton(
                        onClick = {
                            parentVm.clearPendingOnly()
                            innerNav.popBackStack()
                        },
                    ) {
                        Icon(
                            Icons.AutoMirrored.Filled.ArrowBack,
                            contentDescription = stringResource(R.string.common_back),
                        )
                    }
                },
                colors = bar,
                actions = {
                    TextButton(
                        onClick = {
                            if (exportAndApply()) innerNav.popBackStack()
                            else {
                                // showSnackbar suspends, so it runs in the composition's scope;
                                // getString is used because stringResource cannot be called inside
                                // a click callback.
                                scope.launch {
                                    snackbarHostState.showSnackbar(
                                        context.getString(R.string.profile_avatar_crop_error),
                                    )
                                }
                            }
                        },
                    ) { Text(stringResource(R.string.common_done)) }
                },
            )
        },
        snackbarHost = { SnackbarHost(snackbarHostState) },
    ) { innerPadding ->
        Column(
            modifier =
                Modifier
                    .fillMaxSize()
                    .padding(innerPadding)
                    .padding(horizontal = 20.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // The weighted box takes the height left above the hint and centers the fixed-size
            // editor in it.
            Box(
                modifier =
                    Modifier
                        .fillMaxWidth()
                        .weight(1f),
                contentAlignment = Alignment.Center,
            ) {
                // Scale and pan are hoisted here and written back through the callbacks, so
                // exportAndApply reads exactly the values the user last set.
                ProfileAvatarCropEditor(
                    imageUri,
                    AvatarCropEditSide,
                    avatarScale.floatValue,
                    { avatarScale.floatValue = it },
                    avatarPan.value,
                    { avatarPan.value = it },
                )
            }
            Spacer(modifier = Modifier.height(8.dp))
            Text(
                text = stringResource(R.string.profile_edit_avatar_crop_hint),
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                textAlign = TextAlign.Center,
            )
        }
    }
}
