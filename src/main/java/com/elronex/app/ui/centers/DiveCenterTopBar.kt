/*
 * Builds the top app bar for a dive center page from three pieces: the title reads the shared UI
 * state, the back icon pops navigation, and the actions show chat only when the user is signed in.
 */
package com.elronex.app.ui.centers

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.navigation.NavController
import com.elronex.app.ui.theme.elroNexTopAppBarColors

internal class DiveCenterTopBar(
    private val state: State<DiveCenterPublicUiState>,
    private val controller: NavController,
    private val centerId: String,
    private val loggedIn: MutableState<Boolean>,
) : @Composable () -> Unit {
    /**
     * TopAppBar is experimental in Material 3, so calling it needs this opt-in.
     */
    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    override fun invoke() {
        TopAppBar(
            colors = elroNexTopAppBarColors(),
            title = { DiveCenterTitle(state)() },
            navigationIcon = { DiveCenterNavIcon(controller)() },
            actions = { DiveCenterActions(controller, centerId, loggedIn)(this) },
        )
    }
}
