/*
 * Uploads images through MediaApi and creates, edits and comments on feed posts through FeedApi.
 * uploadPostImage returns the server's relative path, and uploadMedia turns it into an absolute
 * URL with the stored root; Explore and Logbook code reuse both. Post text is trimmed before every
 * send.
 */
package com.elronex.app.data

import android.content.Context
import android.net.Uri
import com.elronex.app.AppGraph
import com.elronex.app.data.remote.dto.CreateFeedPostRequest
import com.elronex.app.data.remote.dto.FeedCommentDto
import com.elronex.app.data.remote.dto.FeedPostDto
import com.elronex.app.util.absoluteMediaUrl
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody

class FeedRepository(private val graph: AppGraph) {
    /** Uploads a picked or captured image (a content or FileProvider Uri) and returns its absolute URL. */
    suspend fun uploadMedia(ctx: Context, uri: Uri): String =
        absoluteMediaUrl(graph.tokenStore.getRootBaseUrl(), uploadPostImage(ctx, "media", uri).getOrThrow())

    /** Uploads an image into the server's folder; the answer is the stored file's relative path. */
    suspend fun uploadPostImage(ctx: Context, folder: String, uri: Uri): Result<String> = runCatching {
        // The whole image is read into memory on IO; a Uri that can't be opened makes the Result a
        // failure.
        val bytes = withContext(Dispatchers.IO) {
            ctx.contentResolver.openInputStream(uri)?.use { it.readBytes() } ?: error("cannot read $uri")
        }
        // An unknown content type is sent as image/jpeg, and a Uri without a last segment as
        // image.jpg.
        val type = (ctx.contentResolver.getType(uri) ?: "image/jpeg").toMediaType()
        val part = MultipartBody.Part.createFormData("file", uri.lastPathSegment ?: "image.jpg", bytes.toRequestBody(type))
        // The folder goes as a plain-text part next to the file part named "file".
        graph.mediaApi().upload(folder.toRequestBody("text/plain".toMediaType()), part).path
    }

    suspend fun posts(): List<FeedPostDto> = graph.feedApi().posts()

    /** Uploads the photos, then creates the post with their URLs. */
    suspend fun createPost(ctx: Context, text: String, photos: List<Uri>, diveLogId: String?): FeedPostDto {
        // Sequential uploads; the first failure throws before the post is created, and photos
        // already uploaded stay on the server.
        val urls = photos.map { uploadMedia(ctx, it) }
        return graph.feedApi().create(CreateFeedPostRequest(text.trim(), urls, diveLogId))
    }

    suspend fun updatePost(id: String, text: String): FeedPostDto = graph.feedApi().update(id, mapOf("text" to text.trim()))

    suspend fun deletePost(id: String) = graph.feedApi().delete(id)

    suspend fun addComment(postId: String, text: String): FeedCommentDto = graph.feedApi().addComment(postId, mapOf("text" to text.trim()))
}
