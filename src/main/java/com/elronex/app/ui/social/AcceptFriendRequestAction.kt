package com.elronex.app.ui.social

import com.elronex.app.data.remote.dto.FriendRequestDto

/**
 * Accepts using the requesting user's id.
 */
private class AcceptFriendRequestAction(private val vm: SocialViewModel, private val req: FriendRequestDto) : () -> Unit {
    /**
     * Passes req.user.id, while the decline action passes req.id, so the two calls take different
     * ids.
     */
    override fun invoke() = vm.accept(req.user.id)
}
