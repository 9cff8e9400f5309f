/*
 * Renders one partner course card: the name with a status badge, optional level, description and
 * duration lines, then an edit button and either an archive or an unarchive button picked by the
 * course status. The class holds the course, navigation, a coroutine scope, both repositories and
 * screen-level mutable states that the caller owns. CourseCardBody builds it and runs Content
 * inside the caller's ColumnScope. A status button launches a coroutine that sets loading and
 * clears the messages. It then resolves the center id, sends the new status and lists all courses
 * for the center. Finally it sorts the list, replaces the local copies and publishes the reloaded
 * list through courses, with any outcome text landing in saveError and loading reset in finally.
 */
package com.elronex.app.ui.partner

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.elronex.app.R
import com.elronex.app.data.PartnerCoursesRepository
import com.elronex.app.data.remote.dto.AdminCourseDto
import com.elronex.app.data.remote.dto.AdminCourseLocal
import com.elronex.app.data.remote.dto.toLocalEntity
import com.elronex.app.data.repository.TripsRepository
import com.elronex.app.ui.navigation.InnerRoutes
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Every state parameter is shared with the screen that created the card, so writes made here show
 * up in whatever else reads loading, error, saveError, centerId or courses.
 */
private class CourseCardContent(
    private val course: AdminCourseLocal,
    private val innerNav: NavController,
    private val coroutineScope: CoroutineScope,
    private val localRepo: PartnerCoursesRepository,
    private val remoteRepo: TripsRepository,
    private val loading: MutableState<Boolean>,
    private val error: MutableState<String?>,
    private val saveError: MutableState<String?>,
    private val centerId: MutableState<String?>,
    private val courses: MutableState<List<AdminCourseLocal>>,
) {
    @Composable
    fun ColumnScope.Content() {
                                        // Content stacks the card's lines top to bottom with 14dp
                                        // padding and no spacing between children; each optional
                                        // line adds its own top padding instead.
                                        Column(
                                            modifier = Modifier.padding(14.dp),
                                            verticalArrangement = Arrangement.Top,
                                            horizontalAlignment = Alignment.Start,
                                        ) {
                                            Row(
                                                modifier = Modifier.fillMaxWidth(),
                                                horizontalArrangement = Arrangement.SpaceBetween,
                                                verticalAlignment = Alignment.CenterVertically,
                                            ) {
                                                Text(
                                                    course.name,
                                                    fontWeight = FontWeight.SemiBold,
                                                    style = MaterialTheme.typography.titleMedium,
                                                )
                                                StatusBadge(course.status)
                                            }
                                            // The level line shows only when level is non-null and
                                            // has non-whitespace text; null, "" or "  " hide it
                                            // entirely.
                                            course.level?.takeIf { it.isNotBlank() }?.let { lvl ->
                                                Text(
                                                    lvl,
                                                    color = MaterialTheme.colorScheme.primary,
                                                    style = MaterialTheme.typography.bodySmall,
                                                )
                                            }
                                            // Uses the same non-blank rule as level, so a
                                            // whitespace-only description leaves no gap, because
                                            // the 6dp top padding is only added with the text.
                                            course.description?.takeIf { it.isNotBlank() }?.let { d ->
                                                Text(
                                                    d,
                                                    modifier = Modifier.padding(top = 6.dp),
                                                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                                                    style = MaterialTheme.typography.bodySmall,
                                                )
                                            }
                                            // Duration shows only when positive, so null, 0 or -5
                                            // hide it; a value of 45 is passed as the format
                                            // argument to the duration string resource.
                                            course.durationMinutes?.takeIf { it > 0 }?.let { mins ->
                                                Text(
                                                    stringResource(R.string.partner_courses_duration_line, mins),
                                                    modifier = Modifier.padding(top = 4.dp),
                                                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                                                    style = MaterialTheme.typography.bodySmall,
                                                )
                                            }
                                            Spacer(modifier = Modifier.height(8.dp))
                                            Row(
                                                horizontalArrangement = Arrangement.spacedBy(8.dp),
                                                verticalAlignment = Alignment.Top,
                                            ) {
                                                // Edit only navigates to the course form route built
                                                // from this course's id; it touches none of the
                                                // shared states.
                                                OutlinedButton(
                                                    onClick = {
                                                        innerNav.navigate(InnerRoutes.partnerCourseForm(course.id))
                                                    },
                                                ) {
                                                    Text(stringResource(R.string.partner_courses_edit))
                                                }
                                                // The status check ignores case, so "Archived" or
                                                // "ARCHIVED" offer unarchive; every other status,
                                                // including an empty one, offers archive.
                                                if (course.status.equals("archived", ignoreCase = true)) {
                                                    OutlinedButton(
                                                        onClick = {
                                                            coroutineScope.launch {
                                                                // The flags are set before any suspending call, and
                                                                // error is cleared along with saveError even though
                                                                // only saveError is written later in this block.
                                                                loading.value = true
                                                                error.value = null
                                                                saveError.value = null
                                                                try {
                                                                    // centerId state wins when present; otherwise the
                                                                    // active center id is fetched. The fetched id is not
                                                                    // stored back into centerId, so the next click
                                                                    // resolves it again.
                                                                    val cid =
                                                                        centerId.value ?: remoteRepo.getActiveCenterId()
                                                                    // The return value is not used; the reload below
                                                                    // runs unless this call throws.
                                                                    remoteRepo.adminSaveCourse(cid, course.id, mapOf("status" to "active"))
                                                                    val listRes =
                                                                        remoteRepo.adminListCourses(cid, "all")
                                                                    if (listRes.isSuccess) {
                                                                        // A null success value becomes an empty list. The
                                                                        // sort puts featured courses first, then orders by
                                                                        // ascending displayOrder with missing ones last via
                                                                        // Int.MAX_VALUE, then by newest updatedAt with
                                                                        // missing ones treated as 0. For example, featured
                                                                        // order 5, featured order null and unfeatured order
                                                                        // 1 come out in that order.
                                                                        val remote =
                                                                            listRes.getOrNull().orEmpty()
                                                                                .sortedWith(
                                                                                    compareByDescending<AdminCourseDto> { it.isFeatured }
                                                                                        .thenBy { it.displayOrder ?: Int.MAX_VALUE }
                                                                                        .thenByDescending { it.updatedAt ?: 0L },
                                                                                )
                                                                        // Each DTO becomes a local entity tied to the same
                                                                        // cid used for the save and the list call.
                                                                        val mapped =
                                                                            remote.map { it.toLocalEntity(cid) }
                                                                        // The local store is replaced for this center before
                                                                        // reading, and courses gets what listByCenter
                                                                        // returns rather than the sorted list itself, so the
                                                                        // shown order follows the store.
                                                                        localRepo.replaceForCenter(cid, mapped)
                                                                        courses.value =
                                                                            localRepo.listByCenter(cid)
                                                                        // Success text is written into saveError, the same
                                                                        // state the failure paths use, so the screen shows
                                                                        // it wherever it shows save messages.
                                                                        saveError.value = "Подтянул актуальный статус курса."
                                                                    } else {
                                                                        // A failed Result supplies its exception message;
                                                                        // when there is no exception or no message, the
                                                                        // fixed fallback text is used.
                                                                        saveError.value =
                                                                            listRes.exceptionOrNull()?.message ?: "Не удалось обновить статус"
                                                                    }
                                                                } catch (t: Throwable) {
                                                                    // Anything thrown by the id lookup, the save, the
                                                                    // list call or the local repository ends here, with
                                                                    // the same fallback text when the message is null.
                                                                    saveError.value =
                                                                        t.message ?: "Не удалось обновить статус"
                                                                } finally {
                                                                    // Runs on success, on a failed Result and after a
                                                                    // throw, so loading never stays true once this
                                                                    // coroutine finishes normally or by exception.
                                                                    loading.value = false
                                                                }
                                                            }
                                                        },
                                                    ) {
                                                        Text(stringResource(R.string.partner_courses_unarchive))
                                                    }
                                                } else {
                                                    // Mirrors the unarchive branch except for the status
                                                    // value sent; a change to the reload or message
                                                    // handling has to be made in both branches to keep
                                                    // them alike.
                                                    OutlinedButton(
                                                        onClick = {
                                                            coroutineScope.launch {
                                                                // This is the same sequence as the other branch: set
                                                                // busy, clear messages, change the status, reload the
                                                                // courses, and reset busy in finally.
                                                                loading.value = true
                                                                error.value = null
                                                                saveError.value = null
                                                                try {
                                                                    val cid =
                                                                        centerId.value ?: remoteRepo.getActiveCenterId()
                                                                    // The only difference from the other branch: the
                                                                    // course is set to "archived" instead of "active".
                                                                    remoteRepo.adminSaveCourse(cid, course.id, mapOf("status" to "archived"))
                                                                    val listRes =
                                                                        remoteRepo.adminListCourses(cid, "all")
                                                                    if (listRes.isSuccess) {
                                                                        val remote =
                                                                            listRes.getOrNull().orEmpty()
                                                                                .sortedWith(
                                                                                    compareByDescending<AdminCourseDto> { it.isFeatured }
                                                                                        .thenBy { it.displayOrder ?: Int.MAX_VALUE }
                                                                                        .thenByDescending { it.updatedAt ?: 0L },
                                                                                )
                                                                        val mapped =
                                                                            remote.map { it.toLocalEntity(cid) }
                                                                        localRepo.replaceForCenter(cid, mapped)
                                                                        courses.value =
                                                                            localRepo.listByCenter(cid)
                                                                        saveError.value = "Подтянул актуальный статус курса."
                                                                    } else {
                                                                        saveError.value =
                                                                            listRes.exceptionOrNull()?.message ?: "Не удалось обновить статус"
                                                                    }
                                                                } catch (t: Throwable) {
                                                                    saveError.value =
                                                                        t.message ?: "Не удалось обновить статус"
                                                                } finally {
                                                                    loading.value = false
                                                                }
                                                            }
                                                        },
                                                    ) {
                                                        Text(stringResource(R.string.partner_courses_archive))
                                                    }
                                                }
                                            }
                                        }
    }
}

/** One course card's body (see [CourseCardContent]). */
@Composable
internal fun ColumnScope.CourseCardBody(
    course: AdminCourseLocal,
    innerNav: NavController,
    scope: CoroutineScope,
    localRepo: PartnerCoursesRepository,
    remoteRepo: TripsRepository,
    loading: MutableState<Boolean>,
    error: MutableState<String?>,
    saveError: MutableState<String?>,
    centerId: MutableState<String?>,
    courses: MutableState<List<AdminCourseLocal>>,
) = with(CourseCardContent(course, innerNav, scope, localRepo, remoteRepo, loading, error, saveError, centerId, courses)) { Content() }
