/*
 * Runs logout to completion, then fires the callback.
 */
package com.elronex.app.ui.main

internal suspend fun logoutAndNotify(sessionVm: SessionViewModel, onLoggedOut: () -> Unit) {
    sessionVm.logout()
    onLoggedOut()
}
