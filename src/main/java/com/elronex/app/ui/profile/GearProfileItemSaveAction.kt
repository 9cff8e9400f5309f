/*
 * Save button for the gear item editor. On tap it rebuilds the item from the size, category and
 * notes states and swaps it into the loaded profile by id with a fresh updatedAt. A coroutine then
 * writes all profiles to the repository and pops back.
 */
package com.elronex.app.ui.profile

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource
import androidx.navigation.NavController
import com.elronex.app.R
import com.elronex.app.data.GearProfilesRepository
import com.elronex.app.data.remote.dto.GearProfileItemStored
import com.elronex.app.data.remote.dto.GearProfileStored
import com.elronex.app.ui.profile.gear.GearProfileCategory
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
internal fun RowScope.GearProfileItemSaveAction(
    item: GearProfileItemStored,
    scope: CoroutineScope,
    repository: GearProfilesRepository,
    innerNav: NavController,
    sizeState: MutableState<String>,
    categoryState: MutableState<GearProfileCategory>,
    notesState: MutableState<String>,
    profileState: MutableState<GearProfileStored?>,
    allState: MutableState<List<GearProfileStored>>,
) {
    // Only size is required, so a whitespace-only value such as "  " keeps the button disabled.
    // The saved size is trimmed.
    val canSave = sizeState.value.isNotBlank()
    // Notes that are blank after trimming are stored as null. requireNotNull throws if
    // profileState is still null at tap time.
    TextButton(
        enabled = canSave,
        onClick = {
            val ts = System.currentTimeMillis()
            val updatedItem =
                GearProfileItemStored(
                    id = item.id,
                    category = categoryState.value.raw,
                    size = sizeState.value.trim(),
                    notes = notesState.value.trim().ifBlank { null },
                )
            val prof = requireNotNull(profileState.value)
            val items =
                prof.items.map { row ->
                    if (row.id == item.id) updatedItem else row
                }
            val updatedProf = prof.copy(items = items, updatedAt = ts)
            scope.launch {
                // Navigation back waits for saveAll to return because both run in the same
                // launched coroutine. allState is not reassigned here.
                val next =
                    allState.value.map { p ->
                        if (p.id == prof.id) updatedProf else p
                    }
                repository.saveAll(next)
                innerNav.popBackStack()
            }
        },
        content = { Text(stringResource(R.string.common_save)) },
    )
}
