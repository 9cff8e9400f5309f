// Certification card reading: the app's own parsing of recognised text; the recogniser itself is a stand-in that
// reports it is unavailable (no text-recognition package is served to this build).
package com.elronex.app.ui.profile

import android.content.Context
import android.net.Uri
import com.elronex.app.R
import java.time.LocalDate
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.util.Locale

/** Agencies offered in the add form; [OTHER_AGENCY] selects the custom agency field. */
val agencyPresets = listOf("PADI", "SSI", "NAUI", "CMAS", "BSAC", "SDI", "TDI", "RAID", "GUE", "IANTD", OTHER_AGENCY)

/** What could be read off a certification card; null fields were not found. */
data class CertificateOcrResult(
    val organization: String? = null,
    val level: String? = null,
    val issueDateMillis: Long? = null,
    val instructorNumber: String? = null,
    val certificateNumber: String? = null,
) {
    val isNotEmpty: Boolean
        get() = organization != null || level != null || issueDateMillis != null || instructorNumber != null || certificateNumber != null
}

object CertificateOcr {
    /** Reads the card photo's text and picks the certification fields out of it. */
    suspend fun extractFromCardUri(ctx: Context, uri: Uri): CertificateOcrResult = parse(recognizeText(ctx, uri))

    /**
     * No text recognition library can be had for this build (none is served to it), so recognition reports
     * failure; the fields are then typed by hand.
     */
    @Suppress("UNUSED_PARAMETER")
    private fun recognizeText(ctx: Context, uri: Uri): String =
        throw IllegalStateException(ctx.getString(R.string.certifications_ocr_unavailable))

    private val levelWords = Regex(
        "(?i)\\b(open water|advanced|rescue|master scuba|divemaster|dive master|assistant instructor|instructor|" +
            "nitrox|enriched air|deep diver|[1-5]\\s*star|level\\s*\\d)\\b",
    )
    private val instructorNo = Regex("(?i)instructor\\s*(?:no\\.?|number|num|#|id)\\s*[:#]?\\s*([A-Z0-9][A-Z0-9-]{2,})")
    private val certificateNo = Regex("(?i)(?:cert(?:ificate|ification)?|diver|card)\\s*(?:no\\.?|number|num|#|id)\\s*[:#]?\\s*([A-Z0-9][A-Z0-9-]{2,})")
    private val instructorName = Regex("(?i)instructor\\s*(name)?\\s*:")
    private val numberLabel = Regex("(?i)\\b(no\\.?|number|num|#|id)\\s*[:#]")
    private val dates = listOf(
        Regex("\\b(\\d{4})-(\\d{1,2})-(\\d{1,2})\\b") to "y-M-d",
        Regex("\\b(\\d{1,2})[./-](\\d{1,2})[./-](\\d{4})\\b") to "d.M.y",
        Regex("\\b(\\d{1,2}) ([A-Za-z]{3})[a-z]* (\\d{4})\\b") to "d MMM y",
    )

    /** Picks organization, level, issue date and numbers out of the recognised card text. */
    fun parse(text: String): CertificateOcrResult {
        val lines = text.lines().map { it.trim() }.filter { it.isNotEmpty() }
        val organization = agencyPresets.filter { it != OTHER_AGENCY }
            .firstOrNull { Regex("(?i)\\b$it\\b").containsMatchIn(text) }
        // "Instructor No: 123" and "Instructor: J. Smith" name the instructor, not the level.
        val level = lines.firstOrNull { levelWords.containsMatchIn(it) && !numberLabel.containsMatchIn(it) && !instructorName.containsMatchIn(it) }
            ?.replace(Regex("(?i)^(level|certification|course)\\s*:\\s*"), "")
            ?.let { l -> organization?.let { l.replace(Regex("(?i)\\b$it\\b"), "").trim() } ?: l }
            ?.takeIf { it.isNotEmpty() }
        return CertificateOcrResult(
            organization = organization,
            level = level,
            issueDateMillis = parseDate(text),
            instructorNumber = instructorNo.find(text)?.groupValues?.get(1),
            certificateNumber = certificateNo.find(text)?.groupValues?.get(1),
        )
    }

    /** The first date on the card (yyyy-mm-dd, dd.mm.yyyy, dd/mm/yyyy or "12 Mar 2021") as UTC midnight millis. */
    private fun parseDate(text: String): Long? {
        for ((regex, kind) in dates) {
            for (m in regex.findAll(text)) {
                val g = m.groupValues
                val date = runCatching {
                    when (kind) {
                        "y-M-d" -> LocalDate.of(g[1].toInt(), g[2].toInt(), g[3].toInt())
                        "d.M.y" -> LocalDate.of(g[3].toInt(), g[2].toInt(), g[1].toInt())
                        else -> LocalDate.parse("${g[1].padStart(2, '0')} ${g[2].lowercase().replaceFirstChar { it.uppercase() }} ${g[3]}", DateTimeFormatter.ofPattern("dd MMM yyyy", Locale.ENGLISH))
                    }
                }.getOrNull() ?: continue
                return date.atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli()
            }
        }
        return null
    }
}
