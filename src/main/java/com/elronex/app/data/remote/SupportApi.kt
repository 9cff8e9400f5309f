package com.elronex.app.data.remote

import retrofit2.http.Body
import retrofit2.http.POST

/** Help's support requests: feedback, bug reports and new support-chat topics, all stored as tickets. */
interface SupportApi {
    @POST("api/support/tickets")
    suspend fun createTicket(@Body body: Map<String, @JvmSuppressWildcards Any?>)
}
