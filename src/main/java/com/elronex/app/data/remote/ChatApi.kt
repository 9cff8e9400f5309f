package com.elronex.app.data.remote

import com.elronex.app.data.remote.dto.ChatConversationDto
import com.elronex.app.data.remote.dto.ChatMessageDto
import com.elronex.app.data.remote.dto.ChatMessagesPage
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface ChatApi {
    @GET("api/chats")
    suspend fun conversations(): List<ChatConversationDto>

    /** Opens, or creates, the direct chat with a user. */
    @POST("api/chats/direct")
    suspend fun openDirect(@Body body: Map<String, String>): ChatConversationDto

    /** Opens, or creates, the chat with a business (peerType "dive_center", peerId). */
    @POST("api/chats/business")
    suspend fun openBusiness(@Body body: Map<String, String>): ChatConversationDto

    /** The newest page, the page before `before`, or everything after `after` (message ids). */
    @GET("api/chats/{id}/messages")
    suspend fun messages(
        @Path("id") chatId: String,
        @Query("before") before: String? = null,
        @Query("after") after: String? = null,
        @Query("limit") limit: Int = 30,
    ): ChatMessagesPage

    @POST("api/chats/{id}/messages")
    suspend fun send(@Path("id") chatId: String, @Body body: Map<String, @JvmSuppressWildcards Any?>): ChatMessageDto
}
