/*
 * Lists the active centre's courses for an admin, showing the device cache first and the server
 * copy after. The LaunchedEffect gets the centre id, shows the cached rows for it, then fetches
 * courses of every status. It sorts them, replaces that centre's cached rows and reads the cache
 * again, so the list always shows what was stored. partnerCourseItems draws the rows and receives
 * the same repositories and state holders so it can update them. StatusBadge turns a status string
 * into a coloured label.
 */
package com.elronex.app.ui.partner

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.elronex.app.AppGraph
import com.elronex.app.R
import com.elronex.app.data.PartnerCoursesRepository
import com.elronex.app.data.remote.dto.AdminCourseDto
import com.elronex.app.data.remote.dto.AdminCourseLocal
import com.elronex.app.data.remote.dto.toLocalEntity
import com.elronex.app.data.repository.TripsRepository

/** A course's status as a small coloured label. */
@Composable
internal fun StatusBadge(status: String) {
    // Matching ignores case, so "Draft" and "DRAFT" both count as draft; every other value,
    // unknown ones included, shows as active.
    val (label, color) = when (status.lowercase()) {
        "archived" -> R.string.partner_courses_filter_archived to Color(0xFF757575)
        "draft" -> R.string.partner_courses_filter_draft to Color(0xFFF57C00)
        else -> R.string.partner_courses_filter_active to Color(0xFF2E7D32)
    }
    // The label sits on the same colour at 15% opacity, so text and background always match.
    Text(
        stringResource(label),
        Modifier.background(color.copy(alpha = 0.15f), RoundedCornerShape(8.dp)).padding(horizontal = 8.dp, vertical = 2.dp),
        color = color,
        style = MaterialTheme.typography.labelSmall,
    )
}

/**
 * The courses tab of a dive-centre admin: the centre's courses of every status from the server, cached on the
 * device (shown from the cache when the server can't be reached), each opening the editor; a button creates one.
 */
@Composable
fun PartnerCoursesRoute(graph: AppGraph, innerNav: NavController) {
    val scope = rememberCoroutineScope()
    val localRepo = remember { PartnerCoursesRepository(graph) }
    val remoteRepo = remember { TripsRepository(graph) }
    // Starts true so the empty-courses hint stays hidden until the first load attempt ends.
    val loading = remember { mutableStateOf(true) }
    val error = remember { mutableStateOf<String?>(null) }
    // Shown next to error; this function never sets it and hands it to partnerCourseItems.
    val saveError = remember { mutableStateOf<String?>(null) }
    val centerId = remember { mutableStateOf<String?>(null) }
    val courses = remember { mutableStateOf(listOf<AdminCourseLocal>()) }

    // Keyed on Unit, so it runs once each time the screen enters composition.
    LaunchedEffect(Unit) {
        runCatching {
            val cid = remoteRepo.getActiveCenterId()
            centerId.value = cid
            // The cached rows appear before the network call, so they stay on screen if the fetch
            // then fails.
            courses.value = localRepo.listByCenter(cid)
            // The same order as the cards' reload: featured, then displayOrder, then newest.
            val remote = remoteRepo.adminListCourses(cid, "all").getOrThrow().sortedWith(
                compareByDescending<AdminCourseDto> { it.isFeatured }
                    .thenBy { it.displayOrder ?: Int.MAX_VALUE }
                    .thenByDescending { it.updatedAt ?: 0L },
            )
            // The sort puts featured courses first, then those with a lower displayOrder, with a
            // null order after every number, then the larger updatedAt, with null treated as 0.
            // getOrThrow turns a failed fetch into an exception, so the cache is left untouched
            // and the message is shown.
            localRepo.replaceForCenter(cid, remote.map { it.toLocalEntity(cid) })
            // Read back from the cache rather than from the fetched list, so the screen shows
            // exactly what listByCenter returns.
            courses.value = localRepo.listByCenter(cid)
        }.onFailure { error.value = it.message }
        // Cleared after success or failure, so the empty hint can appear once nothing is left to
        // wait for.
        loading.value = false
    }

    LazyColumn(
        Modifier.fillMaxSize(),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        item {
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                Text(stringResource(R.string.partner_courses_header), style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.SemiBold)
                // Opens the editor with no course id through the tab's own nav controller.
                Button(onClick = { innerNav.navigate("course_create") }) { Text(stringResource(R.string.partner_courses_create)) }
            }
            Text(stringResource(R.string.partner_courses_subtitle), color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodyMedium)
        }
        // A load error and a save error can show together, one item each.
        listOfNotNull(error.value, saveError.value).forEach { msg ->
            item { Text(msg, color = MaterialTheme.colorScheme.error) }
        }
        if (!loading.value && courses.value.isEmpty()) {
            item { Text(stringResource(R.string.partner_courses_empty), color = MaterialTheme.colorScheme.onSurfaceVariant) }
        }
        // Receives every state holder so its row actions can reload or update the list and report
        // save failures.
        partnerCourseItems(courses.value, innerNav, scope, localRepo, remoteRepo, loading, error, saveError, centerId, courses)
    }
}
