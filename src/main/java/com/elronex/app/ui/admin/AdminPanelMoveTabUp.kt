/*
 * Moves one visible tab a step earlier in the bottom bar and saves the new order.
 */
package com.elronex.app.ui.admin

import com.elronex.app.data.AuthRepository
import com.elronex.app.ui.main.SessionViewModel

internal suspend fun moveTabUp(
    visibleTabs: List<String>,
    index: Int,
    authRepo: AuthRepository,
    sessionVm: SessionViewModel
) {
    val mutable = visibleTabs.toMutableList()
    // Removing and then reinserting at index - 1 swaps the tab with its previous neighbour: [A, B,
    // C] with index 2 gives [A, C, B]. The index must be at least 1.
    mutable.add(index - 1, mutable.removeAt(index))
    runCatching {
        // A failed patch is dropped, and the session is updated only on success.
        authRepo.patchAdminDashboardMap { m -> applyBottomBarOrderFromVisible(m, mutable) }
    }.onSuccess { u -> sessionVm.onUserUpdated(u) }
}
