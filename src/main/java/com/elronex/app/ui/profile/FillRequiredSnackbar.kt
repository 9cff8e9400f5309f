/*
 * Shows the fill-required error as a snackbar, suspending until it is dismissed or times out.
 */
package com.elronex.app.ui.profile

import android.content.Context
import androidx.compose.material3.SnackbarHostState
import com.elronex.app.R

internal suspend fun SnackbarHostState.showFillRequiredSnackbar(context: Context) {
    showSnackbar(context.getString(R.string.onboarding_err_fill_required))
}
