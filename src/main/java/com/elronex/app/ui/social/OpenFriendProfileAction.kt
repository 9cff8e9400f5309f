/*
 * Binds a nav controller and a friend into a no-argument action that navigates to that friend's
 * user-profile route.
 */
package com.elronex.app.ui.social

import androidx.navigation.NavController
import com.elronex.app.data.remote.dto.UserDto
import com.elronex.app.ui.navigation.InnerRoutes

internal class OpenFriendProfileAction(
    private val innerNav: NavController,
    private val friend: UserDto,
) : () -> Unit {
    override fun invoke() {
        innerNav.navigate(InnerRoutes.userProfile(friend.id))
    }
}
