package com.elronex.app.data

import android.content.Context
import android.net.Uri
import com.elronex.app.AppGraph
import com.elronex.app.data.remote.dto.DiveLogDto
import com.elronex.app.data.remote.dto.LogbookPageDto
import java.io.File
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class LogbookRepository(private val graph: AppGraph) {
    /** The page and, when it came from the device's copy because the server was out of reach, that copy's time. */
    class Loaded(val page: LogbookPageDto, val offlineSinceMs: Long?)

    /** A user's logs, newest first; a null or blank id means the signed-in user. */
    suspend fun list(userId: String?): List<DiveLogDto> =
        graph.logbookApi().list(userId?.takeIf { it.isNotBlank() }).logs.orEmpty()

    /** The signed-in user's logbook. Each answer is kept on the device and served when the server can't be reached. */
    suspend fun load(): Loaded {
        val copy = File(graph.application.filesDir, "logbook_${graph.authRepository.cachedUser()?.id}.json")
        return try {
            val page = graph.logbookApi().list()
            withContext(Dispatchers.IO) { copy.writeText(graph.gson.toJson(page)) }
            Loaded(page, null)
        } catch (e: IOException) {
            if (!copy.exists()) throw e
            withContext(Dispatchers.IO) { Loaded(graph.gson.fromJson(copy.readText(), LogbookPageDto::class.java), copy.lastModified()) }
        }
    }

    /** Uploads the photos, then stores the log with their URLs. */
    suspend fun create(context: Context, log: DiveLogDto, photos: List<Uri>): DiveLogDto {
        val feed = FeedRepository(graph)
        val urls = photos.map { feed.uploadMedia(context, it) }
        return graph.logbookApi().create(log.copy(photos = urls))
    }
}
