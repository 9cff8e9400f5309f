/*
 * Draws an icon button with a back arrow. Tapping it pops the back stack of the NavController
 * passed in at construction.
 */
package com.elronex.app.ui.admin

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.navigation.NavController
import com.elronex.app.R

/** Leading navigation icon that pops the back stack. */
internal class BackNavigationButton(
    private val controller: NavController,
) {
    @Composable
    fun Content() {
        // The Boolean result of popBackStack is discarded, so a tap when nothing can be popped
        // gives no feedback.
        IconButton(onClick = { controller.popBackStack() }) {
            Icon(
                imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                contentDescription = stringResource(R.string.common_back),
            )
        }
    }
}
