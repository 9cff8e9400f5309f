/*
 * Builds a destination body for PartnerCourseEditorRoute from the captured graph and inner
 * controller.
 */
package com.elronex.app.ui.main

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.elronex.app.AppGraph
import com.elronex.app.ui.partner.PartnerCourseEditorRoute

/**
 * The third argument is fixed to null and nothing is read from the back stack entry, so this
 * destination never supplies that value.
 */
internal fun PartnerCourseEditorEntry(
    graph: AppGraph,
    innerNav: NavHostController,
): @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
    PartnerCourseEditorRoute(
        graph,
        innerNav,
        null,
    )
}
