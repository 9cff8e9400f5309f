/*
 * Draws the label inside a save button's row, showing a small spinner while saving is true and the
 * localized save-and-continue text otherwise.
 */
package com.elronex.app.ui.auth

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.elronex.app.R

@Composable
internal fun RowScope.SaveButtonLabel(saving: MutableState<Boolean>) {
    // Reading saving.value here makes the label recompose whenever a save starts or is reset.
    if (saving.value) {
        CircularProgressIndicator(Modifier.size(22.dp))
    } else {
        Text(stringResource(R.string.onboarding_save_continue))
    }
}
