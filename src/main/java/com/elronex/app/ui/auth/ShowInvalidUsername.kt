/*
 * Shows the localized invalid-username error in the given snackbar host and suspends until it is
 * dismissed.
 */
package com.elronex.app.ui.auth

import androidx.compose.material3.SnackbarHostState
import com.elronex.app.AppGraph
import com.elronex.app.R

internal suspend fun showInvalidUsername(snackbarHostState: SnackbarHostState, graph: AppGraph) {
    snackbarHostState.showSnackbar(graph.application.getString(R.string.onboarding_err_username_invalid))
}
