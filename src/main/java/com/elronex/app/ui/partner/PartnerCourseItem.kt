/*
 * Builds the rows of a lazy list of partner courses: the extension wraps each course in a
 * surface-colored card and hands it to CourseCardBody, which fills the card, along with
 * navigation, a coroutine scope, both repositories and the caller's mutable state holders.
 */
package com.elronex.app.ui.partner

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.navigation.NavController

import com.elronex.app.data.PartnerCoursesRepository
import com.elronex.app.data.remote.dto.AdminCourseLocal
import com.elronex.app.data.repository.TripsRepository
import com.elronex.app.ui.theme.IosDesign

import kotlinx.coroutines.CoroutineScope

// One full-width card per course in the partner's course list.
internal fun LazyListScope.partnerCourseItems(
    list: List<AdminCourseLocal>,
    innerNav: NavController,
    scope: CoroutineScope,
    localRepo: PartnerCoursesRepository,
    remoteRepo: TripsRepository,
    loading: MutableState<Boolean>,
    error: MutableState<String?>,
    saveError: MutableState<String?>,
    centerId: MutableState<String?>,
    courses: MutableState<List<AdminCourseLocal>>,
) {
    // No key is passed, so each row is identified by its position in the list; an empty list emits
    // no rows.
    items(list) { local ->
        Card(
            modifier = Modifier.fillMaxWidth(),
            shape = IosDesign.cardCorner,
            colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
            elevation = CardDefaults.cardElevation(defaultElevation = IosDesign.cardElevation),
            border = null,
        ) {
            // Every card gets the same MutableState objects, so loading, error, saveError,
            // centerId and courses are shared across all cards and with the screen that owns them.
            CourseCardBody(
                course = local,
                innerNav = innerNav,
                scope = scope,
                localRepo = localRepo,
                remoteRepo = remoteRepo,
                loading = loading,
                error = error,
                saveError = saveError,
                centerId = centerId,
                courses = courses,
            )
        }
    }
}
