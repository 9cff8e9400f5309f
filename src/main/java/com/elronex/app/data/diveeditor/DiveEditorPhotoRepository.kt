/*
 * Sends dive photos to the photo-editor endpoints under the current API root with raw OkHttp calls
 * and returns the bytes the server answers. Every request goes through call, which builds the URL
 * from the stored root on each call, runs on the IO dispatcher and throws on a non-2xx status. The
 * job path needs three steps in order: uploadImageForProcessing gives a file id,
 * createImageProcessJob turns it and the parameters into a job, and waitForImageProcessJob polls
 * that job until its result can be downloaded.
 */
package com.elronex.app.data.diveeditor

import com.elronex.app.data.local.TokenStore
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

/** The server's photo-processing calls of the dive photo editor; each answers the corrected JPEG. */
class DiveEditorPhotoRepository(private val httpClient: OkHttpClient, private val tokenStore: TokenStore) {
    /**
     * Gson serializes this as the job's "params" object; annotated fields go out under their
     * snake_case names, the others under their own property names.
     */
    data class ImageProcessParamsPayload(
        @SerializedName("depth_value") val depthValue: Double,
        @SerializedName("color_strength") val colorStrength: Double,
        val dehaze: Double,
        val clarity: Double,
        val temperature: Double,
        @SerializedName("water_color_already_processed") val waterColorAlreadyProcessed: Boolean,
        val profile: String,
    )

    /**
     * waitForImageProcessJob compares status against "done" and "failed"; any other value,
     * including the empty default, keeps it polling.
     */
    data class ImageProcessJob(@SerializedName("job_id") val jobId: String = "", val status: String = "")

    private val gson = Gson()

    /** Sends the request to the current API root; a non-2xx answer throws. */
    private suspend fun call(path: String, body: RequestBody? = null): ByteArray {
        /**
         * trimEnd drops any trailing slashes of the root, so a root with or without a final slash,
         * joined with api/photo-editor/jobs, gives the same URL.
         */
        val url = tokenStore.getRootBaseUrl().trimEnd('/') + "/" + path
        /**
         * Without a body the builder keeps OkHttp's default GET; with one the request becomes a
         * POST.
         */
        val request = Request.Builder().url(url).apply { if (body != null) post(body) }.build()
        return withContext(Dispatchers.IO) {
            // use closes the response on both the success and the throwing path; a missing body
            // yields an empty array rather than null.
            httpClient.newCall(request).execute().use { r ->
                if (!r.isSuccessful) throw IOException("HTTP ${r.code}")
                r.body?.bytes() ?: ByteArray(0)
            }
        }
    }

    private fun imageForm(bytes: ByteArray, fields: Map<String, String>): RequestBody =
        MultipartBody.Builder().setType(MultipartBody.FORM)
            .addFormDataPart("image", "photo.jpg", bytes.toRequestBody("image/jpeg".toMediaType()))
            .apply { fields.forEach { (k, v) -> addFormDataPart(k, v) } }
            .build()

    /**
     * The engine entry is on the left of the map plus, so an "engine" key in options overrides it;
     * null options add no fields.
     */
    suspend fun processPhotoUnderwaterVisionModule(bytes: ByteArray, engine: String, options: Map<String, String>?): ByteArray? =
        call("api/photo-editor/vision", imageForm(bytes, mapOf("engine" to engine) + options.orEmpty()))

    /** Stores the image for a later job; the answer is its file id. */
    suspend fun uploadImageForProcessing(bytes: ByteArray): String =
        gson.fromJson(call("api/photo-editor/uploads", imageForm(bytes, emptyMap())).decodeToString(), Map::class.java)["file_id"] as String

    suspend fun createImageProcessJob(fileId: String, params: ImageProcessParamsPayload): ImageProcessJob {
        val body = gson.toJson(mapOf("file_id" to fileId, "params" to params)).toRequestBody("application/json".toMediaType())
        return gson.fromJson(call("api/photo-editor/jobs", body).decodeToString(), ImageProcessJob::class.java)
    }

    /** Polls the job once a second for up to a minute; the result's bytes when done, null when it failed or never ended. */
    suspend fun waitForImageProcessJob(jobId: String): ByteArray? {
        // Each round reads the status afresh; a failing HTTP call throws out of the loop instead
        // of counting as a failed job.
        repeat(60) {
            when (gson.fromJson(call("api/photo-editor/jobs/$jobId").decodeToString(), ImageProcessJob::class.java).status) {
                "done" -> return call("api/photo-editor/jobs/$jobId/result")
                "failed" -> return null
            }
            delay(1000)
        }
        return null
    }

    suspend fun processUnderwaterPhotoWithAI(
        imageBytes: ByteArray,
        depthMeters: Double,
        colorStrength: Double,
        waterColorAlreadyProcessed: Boolean,
        profile: String,
    ): ByteArray? = call(
        "api/photo-editor/underwater",
        imageForm(
            imageBytes,
            mapOf(
                "depth_meters" to depthMeters.toString(),
                "color_strength" to colorStrength.toString(),
                "water_color_already_processed" to waterColorAlreadyProcessed.toString(),
                "profile" to profile,
            ),
        ),
    )
}
