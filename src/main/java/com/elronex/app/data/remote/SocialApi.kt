/*
 * Declares the Retrofit calls that SocialRepository and UsersRepository pass through: friends,
 * received and sent requests, sending, accepting and declining a request, user search, and one
 * user by id.
 */
package com.elronex.app.data.remote

import com.elronex.app.data.remote.dto.FriendRequestDto
import com.elronex.app.data.remote.dto.UserDto
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface SocialApi {
    @GET("api/friends")
    suspend fun friends(): List<UserDto>

    @GET("api/friend-requests/received")
    suspend fun receivedRequests(): List<FriendRequestDto>

    @GET("api/friend-requests/sent")
    suspend fun sentRequests(): List<FriendRequestDto>

    @POST("api/friend-requests")
    suspend fun sendRequest(@Body body: Map<String, String>): FriendRequestDto

    /**
     * Accept and decline answer nothing, so a caller wanting updated lists must fetch them again.
     */
    @POST("api/friend-requests/{id}/accept")
    suspend fun accept(@Path("id") requestId: String)

    @POST("api/friend-requests/{id}/decline")
    suspend fun decline(@Path("id") requestId: String)

    @GET("api/users/search")
    suspend fun searchUsers(@Query("q") query: String): List<UserDto>

    @GET("api/users/{id}")
    suspend fun user(@Path("id") id: String): UserDto
}
