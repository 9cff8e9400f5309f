/*
 * Passes each friends, friend-request and user-search call straight to the social API taken from
 * the app graph, adding nothing but the request body of a new friend request.
 */
package com.elronex.app.data

import com.elronex.app.AppGraph
import com.elronex.app.data.remote.dto.FriendRequestDto
import com.elronex.app.data.remote.dto.UserDto

/** Friends, friend requests (accepted or declined by the request's id) and user search. */
class SocialRepository(private val graph: AppGraph) {
    /**
     * A getter, so graph.socialApi() is asked again on every call instead of being held once in a
     * field.
     */
    private val api get() = graph.socialApi()

    suspend fun friends(): List<UserDto> = api.friends()
    suspend fun receivedRequests(): List<FriendRequestDto> = api.receivedRequests()
    suspend fun sentRequests(): List<FriendRequestDto> = api.sentRequests()
    suspend fun searchUsers(query: String): List<UserDto> = api.searchUsers(query)
    /**
     * The target user's id goes as a one-entry body map under the key userId.
     */
    suspend fun sendRequest(userId: String): FriendRequestDto = api.sendRequest(mapOf("userId" to userId))
    suspend fun accept(requestId: String) = api.accept(requestId)
    suspend fun decline(requestId: String) = api.decline(requestId)
}
