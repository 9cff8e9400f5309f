/*
 * Binds a user to a no-argument action that calls the view model's sendRequest with its id.
 */
package com.elronex.app.ui.social

import com.elronex.app.data.remote.dto.UserDto

internal class SendFriendRequestAction(
    private val vm: SocialViewModel,
    private val user: UserDto,
) : () -> Unit {
    override fun invoke() {
        vm.sendRequest(user.id)
    }
}
