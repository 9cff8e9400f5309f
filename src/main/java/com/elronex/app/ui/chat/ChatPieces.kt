/*
 * Small building blocks for the chat screens: a voice recorder that writes to a temporary cache
 * file and hands its Uri over, a load-older row, a round avatar, and timestamp formatting for
 * message times and day separators. ChatVoiceRecorder keeps its MediaRecorder and its file as
 * paired state. start resets both through cancel, and stopAndReset or cancel clears both, so each
 * instance has at most one live recording. Both formatters share parseInstant, which accepts a UTC
 * instant or an offset date-time and turns anything else into null or blank.
 */
package com.elronex.app.ui.chat

import android.content.Context
import android.media.MediaRecorder
import android.net.Uri
import android.os.Build
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.elronex.app.R
import com.elronex.app.util.absoluteMediaUrl
import java.io.File
import java.time.Instant
import java.time.LocalDate
import java.time.OffsetDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle

/** Records a voice message with MediaRecorder: AAC in an .m4a file in the cache directory. */
class ChatVoiceRecorder(private val context: Context) {
    /**
     * Non-null only between a successful start and the next stopAndReset or cancel; stopAndReset
     * uses it to tell whether anything is being recorded.
     */
    private var recorder: MediaRecorder? = null
    /**
     * The output of the current recording. cancel and a failed stop delete it; a successful
     * stopAndReset keeps it and hands it over.
     */
    private var file: File? = null

    /**
     * Begins a new recording after discarding any earlier one. If any step throws, it returns
     * false and leaves neither a recorder nor a file behind.
     */
    fun start(): Boolean {
        cancel()
        return try {
            val f = File.createTempFile("voice_", ".m4a", context.cacheDir).also { file = it }
            @Suppress("DEPRECATION")
            val r = if (Build.VERSION.SDK_INT >= 31) MediaRecorder(context) else MediaRecorder()
            recorder = r
            // MediaRecorder needs this order: source, output format, encoder, output file, then
            // prepare and start. Any other order throws and ends in the catch below.
            r.setAudioSource(MediaRecorder.AudioSource.MIC)
            r.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
            r.setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
            r.setOutputFile(f.absolutePath)
            r.prepare()
            r.start()
            true
        } catch (e: Exception) {
            // Releases a half-set-up recorder and deletes the temp file already created.
            cancel()
            false
        }
    }

    /** Stops and hands over the recording; null when nothing was being recorded or the recording failed. */
    fun stopAndReset(): Uri? {
        val r = recorder ?: return null
        val f = file
        // Both fields are cleared before stopping, so a throwing stop cannot leave a released
        // recorder for a later call.
        recorder = null
        file = null
        // stop throws when no valid audio was captured, for example when it comes right after
        // start. Such a file is deleted below instead of being handed over.
        val ok = runCatching { r.stop() }.isSuccess
        r.release()
        if (!ok || f == null) {
            f?.delete()
            return null
        }
        return Uri.fromFile(f)
    }

    /** Stops and throws the recording away. */
    fun cancel() {
        // stop may throw on a recorder that captured nothing, and release must still run.
        recorder?.let { runCatching { it.stop() }; it.release() }
        recorder = null
        file?.delete()
        file = null
    }
}

/**
 * Shows a small spinner while older messages load, and otherwise a centred button that asks for
 * them.
 */
@Composable
internal fun LoadOlderIndicator(onLoadOlder: () -> Unit, loadingOlder: Boolean) {
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Center) {
        if (loadingOlder) {
            CircularProgressIndicator(Modifier.size(24.dp), strokeWidth = 2.dp)
        } else {
            TextButton(onClick = onLoadOlder) { Text(stringResource(R.string.chat_load_older)) }
        }
    }
}

/** A round avatar; a missing or non-http image shows a person icon. */
@Composable
internal fun DiveAvatar(urlOrPath: String?, apiRoot: String, contentDescription: String?, size: Dp) {
    // A blank path counts as missing; any other path is resolved against apiRoot through
    // absoluteMediaUrl.
    val url = urlOrPath?.takeIf { it.isNotBlank() }?.let { absoluteMediaUrl(apiRoot, it) }
    Box(
        Modifier.size(size).clip(CircleShape).background(MaterialTheme.colorScheme.primary.copy(alpha = 0.2f)),
        contentAlignment = Alignment.Center,
    ) {
        // Coil loads only a result starting with "http" (in any case); anything else falls back to
        // the icon.
        if (url != null && url.startsWith("http", ignoreCase = true)) {
            AsyncImage(url, contentDescription, Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
        } else {
            Icon(Icons.Filled.Person, contentDescription, tint = MaterialTheme.colorScheme.primary)
        }
    }
}

/**
 * Tries Instant.parse first, for strings ending in Z, then OffsetDateTime.parse for explicit
 * offsets such as +02:00. Returns null when both fail.
 */
private fun parseInstant(iso: String): Instant? =
    runCatching { Instant.parse(iso) }.recoverCatching { OffsetDateTime.parse(iso).toInstant() }.getOrNull()

/** The local time of day ("14:05") of an ISO timestamp; blank when there is none or it doesn't parse. */
internal fun formatMessageTime(createdAt: String?): String =
    createdAt?.let(::parseInstant)?.atZone(ZoneId.systemDefault())?.format(DateTimeFormatter.ofPattern("HH:mm")).orEmpty()

/** The day separator of an ISO timestamp: today, yesterday or the local date; null when it doesn't parse. */
internal fun formatMessageDateLabel(iso: String, today: String, yesterday: String): String? {
    // The instant is moved to the device's zone first, so "today" means the local calendar day,
    // not the UTC one.
    val day = parseInstant(iso)?.atZone(ZoneId.systemDefault())?.toLocalDate() ?: return null
    val now = LocalDate.now()
    return when (day) {
        now -> today
        // Any other day, past or future, gets the locale's medium date format.
        now.minusDays(1) -> yesterday
        else -> day.format(DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM))
    }
}
