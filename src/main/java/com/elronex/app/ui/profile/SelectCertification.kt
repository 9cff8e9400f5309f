/*
 * Stores the captured certification in the shared selection state, replacing any earlier
 * selection, so anything reading that state sees the new one.
 */
package com.elronex.app.ui.profile

import androidx.compose.runtime.MutableState
import com.elronex.app.data.remote.dto.CertificationDto

/** The card's onClick: selects the certification. */
class SelectCertification(
    private val cert: CertificationDto,
    private val selected: MutableState<CertificationDto?>
) {
    operator fun invoke() {
        selected.value = cert
    }
}
