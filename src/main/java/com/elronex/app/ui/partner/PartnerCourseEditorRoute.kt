/*
 * Edits one course of the active centre, or creates one when no course id is given. Every form
 * field is remembered Compose state inside PartnerCourseEditorRoute. A LaunchedEffect keyed on the
 * course id first fetches the active centre id and, when editing, fills those fields from the
 * server course. save gathers the fields into a map body, sends it through
 * TripsRepository.adminSaveCourse and goes back on success. Modules and prerequisites are added
 * through two AlertDialogs that write into the same state holders the list sections read, and the
 * level and module-type choices come from the option lists declared at the top.
 */
package com.elronex.app.ui.partner

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.elronex.app.AppGraph
import com.elronex.app.R
import com.elronex.app.data.remote.dto.CourseModuleWriteDto
import com.elronex.app.data.repository.TripsRepository
import com.elronex.app.ui.theme.elroNexTopAppBarColors
import kotlinx.coroutines.launch

/**
 * Each key is what levelKey holds and what is sent as "level"; the resource is only its label.
 * "basic" is also the fallback used when a course has no level.
 */
internal val levelOptions = listOf(
    LevelOption("basic", R.string.partner_courses_level_basic),
    LevelOption("advanced", R.string.partner_courses_level_advanced),
    LevelOption("professional", R.string.partner_courses_level_professional),
    LevelOption("specialization", R.string.partner_courses_level_specialization),
    LevelOption("technical", R.string.partner_courses_level_technical),
)

/**
 * Keys stored in moduleTypeKey and passed as the type of each CourseModuleWriteDto, each paired
 * with its label resource; "theory" matches the dialog's starting choice.
 */
internal val moduleTypeOptions = listOf(
    "theory" to R.string.partner_courses_module_type_theory,
    "confined" to R.string.partner_courses_module_type_confined,
    "openwater" to R.string.partner_courses_module_type_openwater,
    "exam" to R.string.partner_courses_module_type_exam,
)

/** Training systems a course can be taught under. */
internal val availableSystems = listOf("PADI", "SSI", "NAUI", "CMAS", "BSAC", "SDI", "TDI", "RAID", "GUE", "IANTD")

/**
 * The arrow follows showLevelMenu, so it turns as the level menu opens and closes.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun LevelTrailingIcon(showLevelMenu: MutableState<Boolean>) =
    ExposedDropdownMenuDefaults.TrailingIcon(expanded = showLevelMenu.value)

@Composable
internal fun LevelOptionItem(option: LevelOption) = Text(stringResource(option.labelRes))

/**
 * Creates a course of the admin's centre ([courseId] null) or edits one: name, description, duration, level,
 * modules in order, prerequisites and training systems; Save sends it and goes back.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PartnerCourseEditorRoute(graph: AppGraph, nav: NavController, courseId: String?) {
    // Remembered so one repository instance serves the load, the save and every recomposition.
    val repo = remember { TripsRepository(graph) }
    val scope = rememberCoroutineScope()
    // Stays null until the load succeeds; while it is null, Save is disabled and save() returns at
    // once.
    val centerId = remember { mutableStateOf<String?>(null) }
    val error = remember { mutableStateOf<String?>(null) }
    val saving = remember { mutableStateOf(false) }
    val name = remember { mutableStateOf("") }
    val description = remember { mutableStateOf("") }
    val duration = remember { mutableStateOf("") }
    // Level key for a new course, and for a loaded course whose level is null.
    val levelKey = remember { mutableStateOf("basic") }
    val showLevelMenu = remember { mutableStateOf(false) }
    // Always replaced with a new list and never changed in place, so each added or removed module
    // is a state change that recomposes the screen.
    val modules = remember { mutableStateOf(listOf<CourseModuleWriteDto>()) }
    // The next four values are drafts for the add-module dialog, kept apart from modules until OK
    // is pressed.
    val moduleTitleDraft = remember { mutableStateOf("") }
    val moduleTypeKey = remember { mutableStateOf("theory") }
    // Starts at 1 hour; clearing the field in the dialog makes it 0.
    val moduleHours = remember { mutableStateOf(1) }
    val showModuleDialog = remember { mutableStateOf(false) }
    val prerequisites = remember { mutableStateOf(listOf<String>()) }
    // Draft for the prerequisite dialog; it is cleared each time the dialog is opened from this
    // screen.
    val prereqDraft = remember { mutableStateOf("") }
    val showPrereqDialog = remember { mutableStateOf(false) }
    val trainingSystems = remember { mutableStateOf(listOf<String>()) }
    // The next two values, with trainingSystems, are the state that TrainingSystemsListContent
    // reads and writes.
    val systemMenuExpanded = remember { mutableStateOf(false) }
    val selectedSystemToAdd = remember { mutableStateOf("") }

    // Runs again if courseId changes. A failure at either step sets error; if fetching the centre
    // id fails, centerId stays null and saving stays blocked.
    LaunchedEffect(courseId) {
        runCatching {
            val cid = repo.getActiveCenterId()
            centerId.value = cid
            if (courseId != null) {
                val c = repo.adminGetCourse(cid, courseId)
                name.value = c.name
                // Null server values become empty strings or lists, so the form state never holds
                // null; a missing duration shows an empty field.
                description.value = c.description.orEmpty()
                duration.value = c.durationMinutes?.toString().orEmpty()
                levelKey.value = c.level ?: "basic"
                modules.value = c.modules.orEmpty()
                prerequisites.value = c.prerequisites.orEmpty()
                trainingSystems.value = c.trainingSystems.orEmpty()
            }
        }.onFailure { error.value = it.message }
    }

    // Runs on the composition's scope, so the request is cancelled if the screen leaves
    // composition.
    fun save() = scope.launch {
        val cid = centerId.value ?: return@launch
        // Disables the Save button for the length of the request, so a second tap cannot start
        // another save.
        saving.value = true
        error.value = null
        // The name and description are trimmed, and a blank description is sent as null. The
        // duration field keeps only digits, so toIntOrNull is null only when it is empty or too
        // large for an Int, as with "99999999999".
        val body = mapOf(
            "name" to name.value.trim(),
            "description" to description.value.trim().ifEmpty { null },
            "durationMinutes" to duration.value.toIntOrNull(),
            "level" to levelKey.value,
            "modules" to modules.value,
            "prerequisites" to prerequisites.value,
            "trainingSystems" to trainingSystems.value,
        )
        // courseId is passed on unchanged, null for a new course. A success leaves the screen; a
        // failure keeps the form and shows the message.
        runCatching { repo.adminSaveCourse(cid, courseId, body) }
            .onSuccess { nav.popBackStack() }
            .onFailure { error.value = it.message }
        // Reset after either outcome, so after a failure the button is usable again.
        saving.value = false
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(if (courseId == null) R.string.partner_courses_create else R.string.partner_courses_edit)) },
                navigationIcon = {
                    IconButton(onClick = { nav.popBackStack() }) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = stringResource(R.string.common_back))
                    }
                },
                actions = {
                    TextButton(
                        onClick = { save() },
                        enabled = !saving.value && centerId.value != null && name.value.isNotBlank(),
                    ) { Text(stringResource(R.string.common_save)) }
                },
                colors = elroNexTopAppBarColors(),
            )
        },
    ) { padding ->
        Column(
            Modifier.fillMaxSize().padding(padding).verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // Load and save errors share this line at the top of the form.
            error.value?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            OutlinedTextField(name.value, { name.value = it }, Modifier.fillMaxWidth(),
                label = { Text(stringResource(R.string.partner_courses_field_name)) })
            OutlinedTextField(description.value, { description.value = it }, Modifier.fillMaxWidth(),
                label = { Text(stringResource(R.string.partner_courses_field_description)) })
            // Non-digits are dropped as typed, so pasting "1h 30" leaves "130".
            OutlinedTextField(duration.value, { duration.value = it.filter(Char::isDigit) }, Modifier.fillMaxWidth(),
                label = { Text(stringResource(R.string.partner_courses_field_duration)) },
                supportingText = { Text(stringResource(R.string.partner_courses_field_duration_hint)) })
            // The box opens and closes the menu through showLevelMenu; LevelDropdownContent gets
            // the same state to set the key and close it.
            ExposedDropdownMenuBox(expanded = showLevelMenu.value, onExpandedChange = { showLevelMenu.value = it }) {
                LevelDropdownContent(levelKey, showLevelMenu)
            }
            SectionTitle(R.string.partner_courses_modules)
            PartnerCourseModuleListContent(modules, moduleTitleDraft, moduleTypeKey, moduleHours, showModuleDialog)
            SectionTitle(R.string.partner_courses_prerequisites)
            // Prerequisites are plain strings in list order.
            for (p in prerequisites.value) {
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                    Text(p)
                    // Removing by value drops only the first equal entry, so with duplicates any
                    // delete button removes the first copy.
                    TextButton(onClick = { prerequisites.value = prerequisites.value - p }) { Text(stringResource(R.string.common_delete)) }
                }
            }
            // Clears the draft before opening so the dialog never shows a previous entry.
            TextButton(onClick = { prereqDraft.value = ""; showPrereqDialog.value = true }) {
                Text(stringResource(R.string.partner_courses_add_prerequisite))
            }
            SectionTitle(R.string.partner_courses_training_systems)
            TrainingSystemsListContent(trainingSystems, systemMenuExpanded, selectedSystemToAdd).Content()
        }
    }

    // OK trims the title and adds a module only when the trimmed title is not empty, appending it
    // after the existing modules; OK and Cancel both close the dialog.
    if (showModuleDialog.value) {
        AlertDialog(
            onDismissRequest = { showModuleDialog.value = false },
            title = { Text(stringResource(R.string.partner_courses_add_module)) },
            text = {
                Column {
                    OutlinedTextField(moduleTitleDraft.value, { moduleTitleDraft.value = it },
                        label = { Text(stringResource(R.string.partner_courses_module_title)) })
                    Text(stringResource(R.string.partner_courses_module_type), Modifier.padding(top = 8.dp))
                    for ((key, label) in moduleTypeOptions) {
                        // The whole row is clickable as well as the radio button, and both set the
                        // same key.
                        Row(Modifier.fillMaxWidth().clickable { moduleTypeKey.value = key }, verticalAlignment = Alignment.CenterVertically) {
                            RadioButton(selected = moduleTypeKey.value == key, onClick = { moduleTypeKey.value = key })
                            Text(stringResource(label))
                        }
                    }
                    // Non-digits are removed and an empty or overflowing value becomes 0, so a
                    // cleared field shows "0"; typing 5 after it gives "05", which reads back as
                    // 5.
                    OutlinedTextField(moduleHours.value.toString(), { moduleHours.value = it.filter(Char::isDigit).toIntOrNull() ?: 0 },
                        label = { Text(stringResource(R.string.partner_courses_module_duration_hours)) })
                }
            },
            confirmButton = {
                TextButton(onClick = {
                    val t = moduleTitleDraft.value.trim()
                    if (t.isNotEmpty()) modules.value = modules.value + CourseModuleWriteDto(t, moduleTypeKey.value, moduleHours.value)
                    showModuleDialog.value = false
                }) { Text(stringResource(android.R.string.ok)) }
            },
            dismissButton = { TextButton(onClick = { showModuleDialog.value = false }) { Text(stringResource(R.string.common_cancel)) } },
        )
    }
    // Confirming is handled by PartnerCoursePrereqButtonContent, which gets the draft, the list
    // and the dialog flag.
    if (showPrereqDialog.value) {
        AlertDialog(
            onDismissRequest = { showPrereqDialog.value = false },
            title = { Text(stringResource(R.string.partner_courses_prerequisite_dialog_title)) },
            text = {
                OutlinedTextField(prereqDraft.value, { prereqDraft.value = it },
                    label = { Text(stringResource(R.string.partner_courses_prerequisite_hint)) })
            },
            confirmButton = { PartnerCoursePrereqButtonContent(prereqDraft, prerequisites, showPrereqDialog) },
            dismissButton = { TextButton(onClick = { showPrereqDialog.value = false }) { Text(stringResource(R.string.common_cancel)) } },
        )
    }
}

/**
 * A section heading with extra space above it to separate the groups of the form.
 */
@Composable
private fun SectionTitle(res: Int) =
    Text(stringResource(res), Modifier.padding(top = 12.dp), fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleSmall)
