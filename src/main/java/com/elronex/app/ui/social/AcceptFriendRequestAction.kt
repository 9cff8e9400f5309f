package com.elronex.app.ui.social

import com.elronex.app.data.remote.dto.FriendRequestDto

/**
 * Accepts the request by its id.
 */
internal class AcceptFriendRequestAction(private val vm: SocialViewModel, private val req: FriendRequestDto) : () -> Unit {
    override fun invoke() = vm.acceptRequest(req)
}
