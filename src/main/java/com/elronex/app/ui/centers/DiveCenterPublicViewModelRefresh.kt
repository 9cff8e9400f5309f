/*
 * Reloads the public dive center view: fetches four data sets concurrently, splits trips around
 * today's date and publishes them in one state update.
 */
package com.elronex.app.ui.centers

import java.time.LocalDate
import java.time.ZoneId
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.update

internal suspend fun DiveCenterPublicViewModel.refreshPublicState(scope: CoroutineScope) {
    // All loads start before any await, so they run concurrently.
    val centerDef = scope.async { loadCenter() }
    val coursesDef = scope.async { loadCourses() }
    val instructorsDef = scope.async { loadInstructors() }
    val tripsDef = scope.async { loadDiveCenterTrips() }
    val center = centerDef.await()
    val trips = tripsDef.await()
    val today = LocalDate.now(ZoneId.systemDefault())
    val upcoming = trips.filter { !isTripPast(it, today) }.sortedBy { it.startDate }
    // Past trips sort newest first; upcoming ones soonest first.
    val past = trips.filter { isTripPast(it, today) }.sortedByDescending { it.startDate }
    _state.update {
        val error = if (center == null) "not_found" else null
        // Awaiting inside update works because update is inline; a retried lambda rereads
        // completed results.
        val courses = coursesDef.await()
        val instructors = instructorsDef.await()
        it.copy(
            loading = false,
            center = center,
            error = error,
            courses = courses,
            instructors = instructors,
            upcomingTrips = upcoming,
            pastTrips = past,
        )
    }
}
