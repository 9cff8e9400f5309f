package com.elronex.app.ui.profile

import android.net.Uri
import androidx.lifecycle.ViewModel
import com.elronex.app.data.remote.dto.UserDto
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/** What kind of account the profile tab shows: a diver, a dive centre's admin, or another partner. */
sealed class ProfileEntity(val user: UserDto?) {
    class Diver(user: UserDto?) : ProfileEntity(user)
    class DiveCenter(user: UserDto?, val diveCenterId: String?) : ProfileEntity(user)
    class Partner(user: UserDto?) : ProfileEntity(user)
}

/** A missing user or an unknown role counts as a diver. */
fun toProfileEntity(dto: UserDto?): ProfileEntity = when (dto?.role?.trim()?.uppercase()) {
    "DIVE_CENTER_ADMIN" -> ProfileEntity.DiveCenter(dto, dto?.diveCenterId)
    "SUPER_ADMIN", "SHOP_ADMIN", "INSTRUCTOR" -> ProfileEntity.Partner(dto)
    else -> ProfileEntity.Diver(dto)
}

data class ProfileInfoRow(val label: String, val value: String)

data class CountryOption(val code: String, val name: String)

/** English labels for the profile catalog codes the API stores (OPEN_WATER, PADI, 1_10, NONE_YET, interests). */
object DiveProfileCatalogLabels {
    private val acronyms = setOf("PADI", "SSI", "CMAS", "NAUI", "RAID", "GUE", "TDI", "IANTD", "BSAC")

    fun englishCatalogValue(code: String): String {
        val c = code.trim()
        // Free text (anything that is not an upper-case code) is shown as typed.
        if (!c.matches(Regex("[A-Z0-9_]+"))) return c
        return when {
            c in acronyms -> c
            c == "100_PLUS" -> "100+"
            c.first().isDigit() -> c.replace('_', '–')
            else -> c.split('_').joinToString(" ") { it.lowercase().replaceFirstChar(Char::titlecase) }
        }
    }
}

/**
 * The edit screen's avatar steps, shared with the crop screen through the "edit_profile" back-stack entry:
 * the picked source waiting for the crop, then the cropped result waiting for Save.
 */
class EditProfileViewModel : ViewModel() {
    private val pending = MutableStateFlow<Uri?>(null)
    private val ready = MutableStateFlow<Uri?>(null)
    val pendingAvatarCropUri: StateFlow<Uri?> = pending
    val readyAvatarUri: StateFlow<Uri?> = ready

    fun startAvatarCropFromSource(uri: Uri) {
        pending.value = uri
    }

    fun setReadyAvatarCropped(uri: Uri) {
        ready.value = uri
    }

    fun clearPendingOnly() {
        pending.value = null
    }

    /** The saved user now carries the uploaded avatar, so the local one is done with. */
    fun setUser(user: UserDto) {
        ready.value = null
    }
}
