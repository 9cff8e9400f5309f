package com.elronex.app.ui.profile

import androidx.compose.runtime.MutableState
import com.elronex.app.data.remote.dto.CertificationDto

/** onClick карточки: выбрать сертификацию. */
class SelectCertification(
    private val c: CertificationDto,
    private val selected: MutableState<CertificationDto?>
) {
    /**
     * Replaces any previous selection with this card's certification.
     */
    operator fun invoke() {
        selected.value = c
    }
}
