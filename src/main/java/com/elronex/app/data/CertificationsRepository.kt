/*
 * Keeps a user's diving certifications as a list of maps under the certifications key of the
 * signed-in user's diverProfile. Every public call starts by fetching that user with
 * authApi().me() and parsing the list through readFromDiverProfile. Writes rebuild the whole list
 * from that snapshot, send it through patchCertifications, and store the returned user as JSON in
 * tokenStore.
 */
package com.elronex.app.data

import android.content.Context
import android.net.Uri
import com.elronex.app.AppGraph
import com.elronex.app.data.remote.dto.CertificationDto
import com.elronex.app.data.remote.dto.CreateCertificationRequest
import com.elronex.app.data.remote.dto.UpdateProfileRequest
import com.elronex.app.data.remote.dto.UserDto
import java.time.Instant
import java.time.format.DateTimeFormatter
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class CertificationsRepository(private val graph: AppGraph) {
    private val feedRepo = FeedRepository(graph)
    /**
     * The userId argument is not used here, so the result always comes from the profile that me()
     * returns.
     */
    suspend fun list(userId: String): List<CertificationDto> = withContext(Dispatchers.IO) {
        val me = graph.authApi().me()
        readFromDiverProfile(me)
    }

    suspend fun delete(certificationId: String): Unit = withContext(Dispatchers.IO) {
        val me = graph.authApi().me()
        val current = readFromDiverProfile(me)
        // An unknown id leaves the list unchanged, but the list is still patched and cached. If
        // several entries share an id, all of them are removed.
        val updated = current.filter { it.id != certificationId }
        val patched = patchCertifications(me, updated)
        graph.tokenStore.updateUserJson(graph.gson.toJson(patched))
    }

    suspend fun create(
        userId: String,
        agency: String,
        level: String,
        instructorNumber: String?,
        certificateNumber: String?,
        issueDateIso: String?,
        cardImagePathOrUrl: String?,
        context: Context?,
    ): CertificationDto = withContext(Dispatchers.IO) {
        // A null or blank issueDateIso falls back to the current instant, formatted as ISO-8601 in
        // UTC with a trailing Z.
        val issueDate = issueDateIso?.trim()?.takeIf { it.isNotEmpty() }
            ?: DateTimeFormatter.ISO_INSTANT.format(Instant.now())
        
        var cardImageUrl = cardImagePathOrUrl?.trim()?.takeIf { it.isNotEmpty() }
        // Only content: URIs are uploaded, and the returned URL replaces them. Any other string,
        // such as an http URL, is kept as given.
        if (cardImageUrl != null && context != null && cardImageUrl.startsWith("content:")) {
            cardImageUrl = feedRepo.uploadMedia(context, Uri.parse(cardImageUrl))
        }

        // If context was null, a content: URI is still present at this point. The cardImageUrl
        // filter then drops it, so a local URI is never stored.
        val payload = CreateCertificationRequest(
            agency = agency.trim(),
            level = level.trim(),
            issueDate = issueDate,
            instructorNumber = instructorNumber?.trim()?.takeIf { it.isNotEmpty() },
            cardImageUrl = cardImageUrl?.takeIf { !it.startsWith("content:") },
            verificationStatus = STATUS_PENDING,
            certificateNumber = certificateNumber?.trim()?.takeIf { it.isNotEmpty() },
        )
        // The id is a random UUID made on the device. It is what the caller gets back and what
        // delete() matches against later.
        val created = CertificationDto(
            id = UUID.randomUUID().toString(),
            agency = payload.agency,
            level = payload.level,
            cardImageUrl = payload.cardImageUrl,
            issueDate = payload.issueDate,
            verificationStatus = payload.verificationStatus ?: STATUS_PENDING,
            instructorNumber = payload.instructorNumber,
            certificateNumber = payload.certificateNumber,
        )
        // The profile is fetched after any upload has finished, so the appended list starts from
        // the server state at that moment.
        val me = graph.authApi().me()
        val current = readFromDiverProfile(me)
        val next = current + created
        val patched = patchCertifications(me, next)
        graph.tokenStore.updateUserJson(graph.gson.toJson(patched))
        created
    }

    private fun readFromDiverProfile(user: UserDto): List<CertificationDto> {
        val dp = user.diverProfile ?: return emptyList()
        // A missing diverProfile, or a certifications value that is not a list, gives an empty
        // list. Items that are not maps are skipped.
        val list = dp[DP_CERTIFICATIONS] as? List<*> ?: return emptyList()
        return list.mapNotNull { item ->
            val m = item as? Map<String, Any?> ?: return@mapNotNull null
            // An entry without a string id gets one derived from its content, the same on every
            // read, so delete() matches an id returned by an earlier list(). The next patch writes
            // it back.
            val id = (m["id"] as? String) ?: UUID.nameUUIDFromBytes(m.toString().toByteArray()).toString()
            val agency = (m["agency"] as? String)?.trim().orEmpty()
            val level = (m["level"] as? String)?.trim().orEmpty()
            // Entries with a blank agency or level are dropped. Since writes only send parsed
            // entries, such entries disappear from the profile on the next create or delete.
            if (agency.isBlank() || level.isBlank()) return@mapNotNull null
            CertificationDto(
                id = id,
                agency = agency,
                level = level,
                cardImageUrl = (m["cardImageUrl"] as? String)?.trim()?.takeIf { it.isNotEmpty() },
                issueDate = (m["issueDate"] as? String)?.trim()?.takeIf { it.isNotEmpty() },
                verificationStatus = (m["verificationStatus"] as? String)?.trim()?.takeIf { it.isNotEmpty() },
                instructorNumber = (m["instructorNumber"] as? String)?.trim()?.takeIf { it.isNotEmpty() },
                certificateNumber = (m["certificateNumber"] as? String)?.trim()?.takeIf { it.isNotEmpty() },
            )
        }
    }

    private suspend fun patchCertifications(me: UserDto, certs: List<CertificationDto>): UserDto {
        // Every existing diverProfile key is copied first, so a patch replaces only the
        // certifications list and keeps the other profile fields.
        val dp = LinkedHashMap<String, Any?>()
        me.diverProfile?.let { dp.putAll(it) }
        dp[DP_CERTIFICATIONS] = certs.map {
            linkedMapOf(
                "id" to it.id,
                "agency" to it.agency,
                "level" to it.level,
                "issueDate" to it.issueDate,
                "verificationStatus" to (it.verificationStatus ?: STATUS_PENDING),
                // optional fields
                "instructorNumber" to it.instructorNumber,
                "certificateNumber" to it.certificateNumber,
                "cardImageUrl" to it.cardImageUrl,
            )
        }
        val body = UpdateProfileRequest(
            diverProfile = dp,
        )
        // The server's updated user is returned so that callers can cache it as the new user JSON.
        return graph.authApi().patchMe(body)
    }

    private companion object {
        private const val DP_CERTIFICATIONS = "certifications"
        private const val STATUS_PENDING = "PENDING"
    }
}
