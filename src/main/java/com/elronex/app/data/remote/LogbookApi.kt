package com.elronex.app.data.remote

import com.elronex.app.data.remote.dto.DiveLogDto
import com.elronex.app.data.remote.dto.LogbookPageDto
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface LogbookApi {
    /** The signed-in user's logs, or another user's when userId is given. */
    @GET("api/logbook")
    suspend fun list(@Query("userId") userId: String? = null): LogbookPageDto

    @POST("api/logbook")
    suspend fun create(@Body body: DiveLogDto): DiveLogDto
}
