/*
 * Persists one edited gear profile by swapping it, by id, into the list freshly reloaded from the
 * repository rather than the in-memory one, then publishes that list to allState.
 */
package com.elronex.app.ui.profile

import androidx.compose.runtime.MutableState
import com.elronex.app.data.GearProfilesRepository
import com.elronex.app.data.remote.dto.GearProfileStored

internal suspend fun GearProfileDetailSaveUpdated(
    repository: GearProfilesRepository,
    allState: MutableState<List<GearProfileStored>>,
    updated: GearProfileStored,
) {
    allState.value = repository.loadAll()
    val next =
        allState.value.map { p ->
            if (p.id == updated.id) updated else p
        }
    repository.saveAll(next)
    allState.value = next
}
