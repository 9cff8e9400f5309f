/*
 * Renders one pending friend request in a lazy list, handing RequestCard the FriendRequestDto at
 * the index, the shared image root and accept and decline actions.
 */
package com.elronex.app.ui.social

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import com.elronex.app.data.remote.dto.FriendRequestDto

class FriendRequestItem(
    private val items: List<Any?>,
    private val vm: SocialViewModel,
    private val state: State<SocialUiState>,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val dto = items[index] as FriendRequestDto
        val imageApiRoot = state.value.imageApiRoot
        // Keyed on vm and dto, each action is kept across recompositions and rebuilt only when a
        // key changes.
        val acceptClick = remember(vm, dto) { AcceptFriendRequestAction(vm, dto) }
        val declineClick = remember(vm, dto) { DeclineFriendRequestAction(vm, dto) }
        RequestCard(
            req = dto,
            imageApiRoot = imageApiRoot,
            onAccept = acceptClick,
            onDecline = declineClick,
        )
    }
}
