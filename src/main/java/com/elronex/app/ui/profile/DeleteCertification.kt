/*
 * Deletes one certification through the repository. On success it refreshes the shared list state,
 * and on failure it shows the parsed error in a snackbar instead of throwing.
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

/** Deletes a certification and reloads the list. */
class DeleteCertification(
    private val repo: CertificationsRepository,
    private val cert: CertificationDto,
    private val scope: CoroutineScope,
    private val user: State<UserDto?>,
    private val loading: MutableState<Boolean>,
    private val items: MutableState<List<CertificationDto>>,
    private val snack: SnackbarHostState,
    private val authRepo: AuthRepository
) {
    suspend operator fun invoke() {
        // runCatching turns any exception from the delete into a failed Result, so this method
        // does not rethrow it.
        val call = runCatching { repo.delete(cert.id) }
        if (call.isSuccess) {
            // The reload receives the same state holders the caller passed in, so the refreshed
            // items and loading flag land in that state.
            reloadCertifications(
                scope = scope,
                user = user,
                loading = loading,
                repo = repo,
                items = items,
                snack = snack,
                authRepo = authRepo
            )
        } else {
            val e = call.exceptionOrNull()
            // exceptionOrNull is non-null whenever isSuccess is false, so this check only narrows
            // the type.
            if (e != null) {
                snack.showSnackbar(authRepo.parseErrorMessage(e))
            }
        }
    }
}
