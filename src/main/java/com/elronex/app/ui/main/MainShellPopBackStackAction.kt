package com.elronex.app.ui.main

import androidx.navigation.NavHostController

class MainShellPopBackStackAction(
    private val innerNav: NavHostController,
) {
    /**
     * Pops one entry from the inner graph and ignores the Boolean result.
     */
    suspend operator fun invoke() {
        innerNav.popBackStack()
    }
}
