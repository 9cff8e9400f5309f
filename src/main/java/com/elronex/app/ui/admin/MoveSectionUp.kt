/*
 * Reorders a copy of the section list one step up and saves it through a dashboard map patch.
 */
package com.elronex.app.ui.admin

import com.elronex.app.data.AuthRepository
import com.elronex.app.data.remote.dto.UserDto
import com.elronex.app.ui.main.SessionViewModel
import kotlinx.coroutines.CoroutineScope

/**
 * Moves a dashboard section one place up.
 */
internal suspend fun CoroutineScope.moveSectionUp(
    blockOrder: List<String>,
    idx: Int,
    authRepo: AuthRepository,
    user: UserDto,
    sessionVm: SessionViewModel,
) {
    val list = blockOrder.toMutableList()
    // With idx 2, [A, B, C] loses C, and C goes back in at 1, giving [A, C, B].
    val item = list.removeAt(idx)
    list.add(idx - 1, item)
    // Only a successful patch updates the session, using the user the repository returns.
    runCatching {
        authRepo.patchAdminDashboardMap { map ->
            patchSectionOrderIosFromQuickCal(list, map, user)
        }
    }.onSuccess { u -> sessionVm.onUserUpdated(u) }
}
