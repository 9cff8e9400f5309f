/*
 * Turns the suspending delete into a plain callback that a click handler can call. Each call
 * launches a new coroutine in the given scope and builds a fresh DeleteCertification from the same
 * captured repository, certification and state.
 */
package com.elronex.app.ui.profile

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.elronex.app.data.AuthRepository
import com.elronex.app.data.CertificationsRepository
import com.elronex.app.data.remote.dto.CertificationDto
import com.elronex.app.data.remote.dto.UserDto
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Launches [DeleteCertification] in [scope]. */
class DeleteCertificationLauncher(
    private val scope: CoroutineScope,
    private val repo: CertificationsRepository,
    private val cert: CertificationDto,
    private val user: State<UserDto?>,
    private val loading: MutableState<Boolean>,
    private val items: MutableState<List<CertificationDto>>,
    private val snack: SnackbarHostState,
    private val authRepo: AuthRepository
) {
    operator fun invoke() {
        // Returns at once without waiting. Nothing here tracks whether an earlier launch is still
        // running.
        scope.launch {
            // The same scope is handed on, so the reload after a successful delete receives it
            // too.
            DeleteCertification(
                repo = repo, cert = cert,
                scope = scope,
                user = user, loading = loading, items = items, snack = snack,
                authRepo = authRepo
            )()
        }
    }
}
