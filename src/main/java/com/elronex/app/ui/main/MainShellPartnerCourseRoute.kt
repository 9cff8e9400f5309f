/*
 * Supplies the composable body for the partner course editor destination. It reads the "courseId"
 * argument and, when it is present, opens PartnerCourseEditorRoute for that course; otherwise it
 * pops the inner back stack.
 */
package com.elronex.app.ui.main

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.elronex.app.AppGraph
import com.elronex.app.ui.partner.PartnerCourseEditorRoute

internal fun MainShellPartnerCourseRoute(
    graph: AppGraph,
    innerNav: NavHostController,
): @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = { entry ->
    val courseId = entry.arguments?.getString("courseId").orEmpty()
    if (courseId.isNotEmpty()) {
        // Any non-empty id is passed on unchecked, including one made only of spaces, because the
        // test is isNotEmpty rather than isNotBlank.
        PartnerCourseEditorRoute(graph = graph, nav = innerNav, courseId = courseId)
    } else {
        // Without a course id there is nothing to edit, so leave the screen.
        LaunchedEffect(Unit) { innerNav.popBackStack() }
        // The Unit key runs the pop once while this branch stays composed, and the empty full-size
        // box draws a blank screen until the pop takes effect.
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {}
    }
}
