package com.elronex.app.data.remote

import retrofit2.http.Body
import retrofit2.http.POST

interface PushApi {
    /** Registers this device's FCM token for the signed-in user: {token, platform}. */
    @POST("api/me/push-token")
    suspend fun registerToken(@Body body: Map<String, String>)
}
