/*
 * Navigates the inner NavController to each emitted route, with launchSingleTop so the current top
 * destination is not pushed again.
 */
package com.elronex.app.ui.main

import androidx.navigation.NavController
import kotlinx.coroutines.flow.FlowCollector

internal class InnerNavCollector(
    private val innerNav: NavController,
) : FlowCollector<String> {
    override suspend fun emit(value: String) {
        innerNav.navigate(value) { launchSingleTop = true }
    }
}
