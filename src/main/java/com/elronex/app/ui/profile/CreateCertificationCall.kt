/*
 * Forwards the add-certification form to the repository's create call and returns the
 * certification it creates; failures from the repository are not caught here.
 */
package com.elronex.app.ui.profile

import android.content.Context
import com.elronex.app.data.CertificationsRepository
import com.elronex.app.data.remote.dto.CertificationDto

/** Wraps the suspending call that creates a certification. */
class CreateCertificationCall(
    private val repo: CertificationsRepository,
    private val uid: String,
    private val form: AddCertificationForm,
    private val issueMillisToIso: (Long) -> String?,
    private val ctx: Context
) {
    suspend operator fun invoke(): CertificationDto {
        // Arguments are positional, so their order must match create's parameter list. Blank
        // instructor and certificate numbers become null rather than empty strings, and the issue
        // date is converted by issueMillisToIso, which may itself yield null.
        return repo.create(
            uid,
            form.agency,
            form.level,
            form.instructorNumber.ifBlank { null },
            form.certificateNumber.ifBlank { null },
            issueMillisToIso(form.issueDateMillis),
            form.cardImageUri,
            ctx
        )
    }
}
