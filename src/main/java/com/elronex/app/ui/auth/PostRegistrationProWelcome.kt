/*
 * Shows a full-screen welcome dialog after registration. The host first takes a user snapshot from
 * the session user passed in, or from the repository's cached user when none is given. A second
 * effect then checks a pending flag in the token store, a per-user dismissal check and the user's
 * eligibility before raising the dialog. Dismissing hands the snapshot user's id to the token
 * store and hides the dialog.
 */
package com.elronex.app.ui.auth

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties

import com.elronex.app.AppGraph
import com.elronex.app.data.AuthRepository
import com.elronex.app.data.local.setPendingPostRegistrationProWelcome
import com.elronex.app.data.remote.dto.UserDto
import com.elronex.app.data.remote.dto.isPostRegistrationProWelcomeEligible
import com.elronex.app.ui.theme.iosChromePageBackground

import kotlinx.coroutines.launch

@Composable
fun PostRegistrationProWelcomeHost(
    graph: AppGraph,
    sessionUser: UserDto? = null,
) {
    // Keyed on graph, so a different graph gets its own repository.
    val authRepo = remember(graph) { AuthRepository(graph) }
    val snapshot = remember { mutableStateOf<UserDto?>(null) }
    val showDialog = remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()

    // Re-runs when the session user's id, role or any subscription field changes; a null session
    // user falls back to the cached user.
    LaunchedEffect(
        sessionUser?.id,
        sessionUser?.role,
        sessionUser?.subscriptionExpiresAt,
        sessionUser?.subscriptionStatus,
        sessionUser?.subscriptionTier,
    ) {
        snapshot.value = sessionUser ?: authRepo.cachedUser()
    }

    val u = snapshot.value
    // Keyed on the same fields of the snapshot, so a later subscription change re-checks
    // eligibility while the pending flag is still set.
    LaunchedEffect(
        u?.id,
        u?.role,
        u?.subscriptionExpiresAt,
        u?.subscriptionStatus,
        u?.subscriptionTier,
    ) {
        // The user these keys were read from: the snapshot may already hold a newer one, whose own
        // run of this effect follows once the keys change.
        val user = u ?: return@LaunchedEffect
        val tokens = graph.tokenStore
        if (!tokens.getPendingPostRegistrationProWelcome()) return@LaunchedEffect
        // Already dismissed by this user: just clear the pending flag.
        if (tokens.isPostRegistrationProWelcomeDismissedForUser(user.id)) {
            tokens.setPendingPostRegistrationProWelcome(false)
            return@LaunchedEffect
        }
        // An ineligible user leaves the flag pending, so a later run with changed keys can still
        // show the dialog.
        if (!user.isPostRegistrationProWelcomeEligible()) return@LaunchedEffect
        // The flag is cleared before the dialog is raised, so later runs return early instead of
        // showing it again.
        tokens.setPendingPostRegistrationProWelcome(false)
        showDialog.value = true
    }

    // The dialog needs a snapshot user, whose id is the one passed on dismissal.
    val dismissUser = snapshot.value
    if (showDialog.value && dismissUser != null) {
        PostRegistrationProWelcomeDialog(
            onDismiss = {
                scope.launch {
                    // If storing the dismissal fails, the dialog is still hidden.
                    runCatching {
                        graph.tokenStore.dismissPostRegistrationProWelcome(dismissUser.id)
                    }
                    showDialog.value = false
                }
            },
        )
    }
}

@Composable
private fun PostRegistrationProWelcomeDialog(onDismiss: () -> Unit) {
    val accent = MaterialTheme.colorScheme.primary
    val scroll = rememberScrollState()
    // With the platform default width turned off, the surface below can fill the whole screen.
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(
            usePlatformDefaultWidth = false,
            decorFitsSystemWindows = true,
        ),
    ) {
        Surface(
            modifier = Modifier
                .fillMaxSize()
                .background(iosChromePageBackground()),
            color = iosChromePageBackground(),
        ) {
            PostRegistrationProWelcomeDialogContent(scroll, accent, onDismiss)
        }
    }
}
