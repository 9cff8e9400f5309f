/*
 * Reorders a copy of the section list one step down and saves it through a dashboard map patch.
 */
package com.elronex.app.ui.admin

import com.elronex.app.data.AuthRepository
import com.elronex.app.data.remote.dto.UserDto
import com.elronex.app.ui.main.SessionViewModel
import kotlinx.coroutines.CoroutineScope

/**
 * Moves a dashboard section one place down.
 */
internal suspend fun CoroutineScope.moveSectionDown(
    blockOrder: List<String>,
    idx: Int,
    authRepo: AuthRepository,
    user: UserDto,
    sessionVm: SessionViewModel,
) {
    val list = blockOrder.toMutableList()
    // Removing and then reinserting at idx + 1 swaps neighbours, so [A, B, C] with idx 0 becomes
    // [B, A, C].
    val item = list.removeAt(idx)
    list.add(idx + 1, item)
    // A failed patch is swallowed, and the session keeps its old user.
    runCatching {
        authRepo.patchAdminDashboardMap { map ->
            patchSectionOrderIosFromQuickCal(list, map, user)
        }
    }.onSuccess { u -> sessionVm.onUserUpdated(u) }
}
