/*
 * Stores all gear profiles as a single Gson JSON list in the token store, normalizing each item's
 * category whenever the list is loaded.
 */
package com.elronex.app.data

import com.elronex.app.AppGraph
import com.elronex.app.data.local.setGearProfilesJson
import com.elronex.app.data.remote.dto.GearProfileItemStored
import com.elronex.app.data.remote.dto.GearProfileStored
import com.elronex.app.ui.profile.gear.GearProfileCategory
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class GearProfilesRepository(private val graph: AppGraph) {

    private val gson: Gson get() = graph.gson

    suspend fun loadAll(): List<GearProfileStored> {
        // No stored value gives an empty list.
        val raw = graph.tokenStore.getGearProfilesJson() ?: return emptyList()
        return try {
            val type = object : TypeToken<List<GearProfileStored>>() {}.type
            // Gson returns null for empty input, so the elvis keeps this non-null.
            val list: List<GearProfileStored> = gson.fromJson(raw, type) ?: emptyList()
            list.map { p ->
                p.copy(items = p.items.map { it.toNormalized() })
            }
        } catch (e: Exception) {
            // Any parse or mapping failure also yields an empty list, so callers cannot tell
            // corrupt data from none.
            emptyList()
        }
    }

    private fun GearProfileItemStored.toNormalized(): GearProfileItemStored {
        return copy(category = GearProfileCategory.normalizeStoredCategory(category))
    }

    suspend fun saveAll(profiles: List<GearProfileStored>) {
        // Overwrites the whole stored list, so callers must pass every profile to keep.
        graph.tokenStore.setGearProfilesJson(gson.toJson(profiles))
    }
}
