package com.elronex.app.ui.main

import androidx.navigation.NavHostController
import kotlinx.coroutines.CoroutineScope

/**
 * Builds the suspend block for LaunchedEffect; it pops the inner back stack once.
 */
internal fun popBackStackBlock(innerNav: NavHostController): suspend CoroutineScope.() -> Unit = {
    innerNav.popBackStack()
}
