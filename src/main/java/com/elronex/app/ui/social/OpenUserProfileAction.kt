/*
 * A stored navigation action: calling it sends the inner nav controller to the profile route built
 * from the user's id.
 */
package com.elronex.app.ui.social

import androidx.navigation.NavController
import com.elronex.app.data.remote.dto.UserDto
import com.elronex.app.ui.navigation.InnerRoutes

internal class OpenUserProfileAction(private val innerNav: NavController, private val user: UserDto) :
    () -> Unit {
    override fun invoke() = innerNav.navigate(InnerRoutes.userProfile(user.id))
}
