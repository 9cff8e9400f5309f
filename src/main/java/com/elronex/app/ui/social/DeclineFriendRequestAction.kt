/*
 * Wraps one friend request and a view model, so calling it declines that request.
 */
package com.elronex.app.ui.social

import com.elronex.app.data.remote.dto.FriendRequestDto

internal class DeclineFriendRequestAction(private val vm: SocialViewModel, private val req: FriendRequestDto) : () -> Unit {
    override fun invoke() = vm.declineRequest(req)
}
