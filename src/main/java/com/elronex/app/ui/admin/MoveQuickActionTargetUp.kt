package com.elronex.app.ui.admin

import com.elronex.app.data.AuthRepository
import com.elronex.app.ui.main.SessionViewModel

internal suspend fun moveQuickActionTargetUp(
    config: AdminIosHomeConfig,
    index: Int,
    repository: AuthRepository,
    model: SessionViewModel,
) {
    val list = config.quickActionTargets.toMutableList()
    // Swap the entry with the one before it; the list is saved either way.
    if (index > 0 && index < list.size) {
        // At index 2, [a, b, c] becomes [a, c, b].
        val t = list[index - 1]; list[index - 1] = list[index]; list[index] = t
    }
    // A failed save is dropped, and the model keeps its old state.
    runCatching {
        repository.patchAdminDashboardMap { m -> m["quickActionTargets"] = ArrayList(list) }
    }.onSuccess { dto -> model.onUserUpdated(dto) }
}
