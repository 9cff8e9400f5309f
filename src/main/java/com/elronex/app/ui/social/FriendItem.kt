/*
 * Renders one friend row of a lazy list, pairing the UserDto at the given index with the shared
 * image root and remembered profile and chat actions for FriendCard.
 */
package com.elronex.app.ui.social

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.navigation.NavController
import com.elronex.app.data.remote.dto.UserDto

/**
 * Implementing the composable function type lets an instance act as lazy item content.
 */
class FriendItem(
    private val items: List<Any?>,
    private val accentBlue: Color,
    private val innerNav: NavController,
    private val onOpenChat: (String) -> Unit,
    private val state: State<SocialUiState>,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // Every element reached here must be a UserDto; any other element, null included, makes
        // this cast throw.
        val dto = items[index] as UserDto
        val imageApiRoot = state.value.imageApiRoot
        val openProfileClick = remember(innerNav, dto) { OpenFriendProfileAction(innerNav, dto) }
        val chatClick = remember(onOpenChat, dto) { OpenFriendChatAction(onOpenChat, dto) }
        FriendCard(
            friend = dto,
            imageApiRoot = imageApiRoot,
            outlineButtonContentColor = accentBlue,
            onOpenProfile = openProfileClick,
            onOpenChat = chatClick,
        )
    }
}
