/*
 * Declares the Retrofit calls for the user's notifications: list them, mark all as read in one
 * request, or delete one by id.
 */
package com.elronex.app.data.remote

import com.elronex.app.data.remote.dto.AppNotificationDto
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

interface NotificationsApi {
    @GET("api/notifications")
    suspend fun list(): List<AppNotificationDto>

    @POST("api/notifications/read-all")
    suspend fun markAllRead()

    @DELETE("api/notifications/{id}")
    suspend fun delete(@Path("id") id: String)
}
