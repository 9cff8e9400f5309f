/*
 * Renders a cancel text button that hides the photo options by writing false into the shared
 * visibility state it is given.
 */
package com.elronex.app.ui.profile

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource
import com.elronex.app.R

internal class PhotoOptionsDismissButton(
    private val showPhotoOptions: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke() {
        // Only the flag changes, and composables reading it recompose.
        TextButton(onClick = { showPhotoOptions.value = false }) {
            Text(text = stringResource(R.string.common_cancel))
        }
    }
}
