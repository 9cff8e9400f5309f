/*
 * Submits the add-certification form through CreateCertificationCall under a time limit. On
 * success it hides the add form and reloads the list; on failure it shows the parsed error in a
 * snackbar. Both branches end by clearing the saving flag.
 */
package com.elronex.app.ui.profile

import android.content.Context
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.elronex.app.data.AuthRepository
import com.elronex.app.data.CertificationsRepository
import com.elronex.app.data.remote.dto.CertificationDto
import com.elronex.app.data.remote.dto.UserDto
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withTimeout

/** Suspending "submit the certification form" action. */
class SubmitCertification(
    private val repo: CertificationsRepository,
    private val uid: String,
    private val form: AddCertificationForm,
    private val issueMillisToIso: (Long) -> String?,
    private val ctx: Context,
    private val showAdd: MutableState<Boolean>,
    private val scope: CoroutineScope,
    private val user: State<UserDto?>,
    private val loading: MutableState<Boolean>,
    private val items: MutableState<List<CertificationDto>>,
    private val snack: SnackbarHostState,
    private val authRepo: AuthRepository,
    private val saving: MutableState<Boolean>
) {
    suspend operator fun invoke() {
        val call = runCatching {
            // If creation runs past 75,000 ms (75 seconds), withTimeout throws, and runCatching
            // turns that into a failure, so it takes the error branch below.
            withTimeout(75_000) {
                CreateCertificationCall(
                    repo = repo,
                    uid = uid,
                    form = form,
                    issueMillisToIso = issueMillisToIso,
                    ctx = ctx
                )()
            }
        }
        if (call.isSuccess) {
            // The form is hidden before the reload starts, so it closes without waiting for the
            // list to refresh.
            showAdd.value = false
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
            // This is non-null whenever isSuccess is false, including after a timeout.
            val err = call.exceptionOrNull()
            if (err != null) {
                snack.showSnackbar(authRepo.parseErrorMessage(err))
            }
        }
        // Runs after either branch, so saving is reset after both success and failure.
        saving.value = false
    }
}
