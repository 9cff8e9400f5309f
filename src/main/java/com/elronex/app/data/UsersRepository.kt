/*
 * Fetches one user's profile by id through the social API held by the app graph.
 */
package com.elronex.app.data

import com.elronex.app.AppGraph
import com.elronex.app.data.remote.dto.UserDto

/** Other users' public profiles. */
class UsersRepository(private val graph: AppGraph) {
    suspend fun getUser(id: String): UserDto = graph.socialApi().user(id)
}
