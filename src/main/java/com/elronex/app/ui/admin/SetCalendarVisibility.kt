/*
 * Stores the "cal" flag in the admin dashboard map; only a successful patch updates the session
 * user.
 */
package com.elronex.app.ui.admin

import com.elronex.app.data.AuthRepository
import com.elronex.app.ui.main.SessionViewModel

internal suspend fun setCalendarVisibility(repo: AuthRepository, on: Boolean, sessionVm: SessionViewModel) {
    runCatching {
        repo.patchAdminDashboardMap { m -> m["cal"] = on }
    }.onSuccess { u ->
        sessionVm.onUserUpdated(u)
    }
}
