/*
 * Supplies the top bar's action slot for a dive center page: while the shared loggedIn state is
 * true it shows a chat button that navigates to the business chat route for this center, and
 * otherwise renders nothing.
 */
package com.elronex.app.ui.centers

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Chat
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource
import androidx.navigation.NavController
import com.elronex.app.R
import com.elronex.app.ui.navigation.InnerRoutes

internal class DiveCenterActions(
    private val controller: NavController,
    private val centerId: String,
    private val loggedIn: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(scope: RowScope) {
        // The chat action is only offered to signed-in users
        if (loggedIn.value) {
            IconButton(onClick = {
                openBusinessChat(controller, centerId)
            }) {
                Icon(
                    Icons.Default.Chat,
                    contentDescription = stringResource(R.string.dive_center_public_cd_message),
                )
            }
        }
    }
}

private fun openBusinessChat(
    controller: NavController,
    centerId: String,
) {
    // The route is built by InnerRoutes from the fixed tag "dive_center" and the center id passed
    // in by the caller.
    controller.navigate(InnerRoutes.businessChatOpen("dive_center", centerId))
}
