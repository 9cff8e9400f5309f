/*
 * Renders a back arrow button for the dive center top bar; a tap pops the current entry off the
 * NavController's back stack.
 */
package com.elronex.app.ui.centers

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.navigation.NavController
import com.elronex.app.R

internal class DiveCenterNavIcon(
    private val controller: NavController,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // popBackStack returns false and changes nothing when there is no entry to pop.
        IconButton(onClick = { controller.popBackStack() }) {
            Icon(
                Icons.AutoMirrored.Filled.ArrowBack,
                contentDescription = stringResource(R.string.common_back),
            )
        }
    }
}
