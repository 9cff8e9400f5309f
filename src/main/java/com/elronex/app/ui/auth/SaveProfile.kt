/*
 * Validates and submits the onboarding profile. It normalizes the username, derives first and last
 * names from the display name, and sends the remaining fields and a copy of the privacy map
 * through repo.updateProfile. Success navigates to main, and any failure shows a snackbar and
 * clears the saving flag.
 */
package com.elronex.app.ui.auth

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.navigation.NavHostController
import com.elronex.app.AppGraph
import com.elronex.app.R
import com.elronex.app.data.AuthRepository

internal suspend fun saveProfile(
    graph: AppGraph,
    privacy: SnapshotStateMap<String, Boolean>,
    repo: AuthRepository,
    username: MutableState<String>,
    displayName: MutableState<String>,
    city: MutableState<String>,
    certLevel: MutableState<String>,
    certAgency: MutableState<String>,
    divesRange: MutableState<String>,
    country: MutableState<String>,
    navController: NavHostController,
    snackbarHostState: SnackbarHostState,
    saving: MutableState<Boolean>,
    ) {
    // runCatching sends both the username validation throw and any repository error down the same
    // failure path.
    val outcome = runCatching {
        val usernameVal = normalizedUsername(username.value)
        if (!isValidUsername(usernameVal)) {
            throw IllegalArgumentException(graph.application.getString(R.string.onboarding_err_username_invalid))
        }
        // A blank display name falls back to the normalized username, so entering "  " saves the
        // username as the display name.
        val normalizedDisplayName = displayName.value.trim().ifBlank { usernameVal }
        val (firstName, lastName) = splitName(normalizedDisplayName)
        repo.updateProfile(
            firstName = firstName,
            lastName = lastName,
            country = country.value.trim(),
            extras = mutableMapOf(
                "displayName" to normalizedDisplayName,
                "username" to usernameVal,
                "city" to city.value.trim().ifBlank { null },
                "certificationLevel" to certLevel.value,
                "certifyingAgency" to certAgency.value,
                "noCertYet" to (certAgency.value == "NONE_YET"),
                "totalDivesRange" to divesRange.value,
                "onboardingCompleted" to true,
                "privacy" to privacy.toMap(),
            ),
        )
    }
    outcome.onSuccess {
        // Popping profile_onboarding inclusively removes the onboarding screen from the back
        // stack, so pressing back from main does not return to it.
        navController.navigate("main") { popUpTo("profile_onboarding") { inclusive = true } }
    }.onFailure { throwable ->
        val message = when (throwable) {
            is IllegalArgumentException -> throwable.message ?: graph.application.getString(R.string.api_error_generic)
            else -> repo.parseErrorMessage(throwable)
        }
        snackbarHostState.showSnackbar(message)
        // showSnackbar suspends until the snackbar is dismissed, so saving is cleared only after
        // that, and on success it is not reset here.
        saving.value = false
    }
}
