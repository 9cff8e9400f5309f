package com.elronex.app.data.remote

import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part

/** The answer of an upload: the stored file's path, relative to the server's origin. */
data class MediaUploadDto(val path: String = "")

interface MediaApi {
    @Multipart
    @POST("api/media/upload")
    suspend fun upload(@Part("folder") folder: RequestBody, @Part file: MultipartBody.Part): MediaUploadDto
}
