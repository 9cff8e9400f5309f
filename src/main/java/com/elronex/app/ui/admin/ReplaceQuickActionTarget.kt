/*
 * Overwrites one quick action target with the lowercased key, then saves the full list and hands
 * the returned user to the session model.
 */
package com.elronex.app.ui.admin

import com.elronex.app.data.AuthRepository
import com.elronex.app.ui.main.SessionViewModel

internal suspend fun replaceQuickActionTarget(
    config: AdminIosHomeConfig,
    index: Int,
    newKey: String,
    repository: AuthRepository,
    model: SessionViewModel,
) {
    runCatching {
        val targets = config.quickActionTargets.toMutableList()
        // An out-of-range index leaves the list unchanged, but it is still saved.
        if (index in targets.indices) targets[index] = newKey.lowercase()
        repository.patchAdminDashboardMap { m -> m["quickActionTargets"] = ArrayList(targets) }
    }.onSuccess { dto -> model.onUserUpdated(dto) }
}
