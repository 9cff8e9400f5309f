/*
 * Reads four optional path segments from a navigation back-stack entry, turns absent ones into
 * null, and passes them to the booking wizard screen together with the app graph and the inner nav
 * controller.
 */
package com.elronex.app.ui.main

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.elronex.app.AppGraph
import com.elronex.app.ui.booking.BookingWizardRoute

internal class BookingWizardComposable(
    private val graph: AppGraph,
    private val innerNav: NavHostController,
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        // A blank segment or "-" stands for an absent value
        fun pathSeg(key: String): String? =
            entry.arguments?.getString(key)?.takeIf { it.isNotBlank() && it != "-" }
        // For example, centerId "c1", siteId "-" and instructorId " " give centerId "c1" and two
        // nulls; a missing key or missing bundle also gives null.
        BookingWizardRoute(
            graph = graph,
            navController = innerNav,
            centerId = pathSeg("centerId"),
            siteId = pathSeg("siteId"),
            preferredInstructorId = pathSeg("instructorId"),
            courseId = pathSeg("courseId"),
        )
    }
}
