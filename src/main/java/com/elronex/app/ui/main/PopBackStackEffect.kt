/*
 * A suspend function object, shaped like a LaunchedEffect block, that pops the inner back stack
 * once when run and ignores its scope.
 */
package com.elronex.app.ui.main

import androidx.navigation.NavHostController

import kotlinx.coroutines.CoroutineScope

internal class PopBackStackEffect(
    private val innerNav: NavHostController,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        innerNav.popBackStack()
    }
}
