/*
 * Shows the localized country-required error in the given snackbar host and suspends until it is
 * dismissed.
 */
package com.elronex.app.ui.auth

import androidx.compose.material3.SnackbarHostState
import com.elronex.app.AppGraph
import com.elronex.app.R

internal suspend fun showCountryRequired(snackbarHostState: SnackbarHostState, graph: AppGraph) {
    snackbarHostState.showSnackbar(graph.application.getString(R.string.onboarding_err_country_required))
}
