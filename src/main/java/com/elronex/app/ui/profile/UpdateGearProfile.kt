/*
 * Reloads all gear profiles, replaces the one whose id matches, then saves the list and publishes
 * it to the state.
 */
package com.elronex.app.ui.profile

import androidx.compose.runtime.MutableState
import com.elronex.app.data.GearProfilesRepository
import com.elronex.app.data.remote.dto.GearProfileStored

suspend fun updateGearProfile(
    repo: GearProfilesRepository,
    state: MutableState<List<GearProfileStored>>,
    stored: GearProfileStored
) {
    state.value = repo.loadAll()
    // If no id matches, the list is saved unchanged and the new profile is not added.
    val list = state.value.map { if (it.id == stored.id) stored else it }
    repo.saveAll(list)
    state.value = list
}
