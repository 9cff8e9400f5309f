/*
 * Renders one user search result in a lazy list: the index selects a UserDto, whose card gets the
 * shared image root, the accent color for its add button and remembered actions to send a friend
 * request or open the profile.
 */
package com.elronex.app.ui.social

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.navigation.NavController
import com.elronex.app.data.remote.dto.UserDto

class SearchUserItem(
    private val items: List<Any?>,
    private val accentBlue: Color,
    private val vm: SocialViewModel,
    private val innerNav: NavController,
    private val state: State<SocialUiState>,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val dto = items[index] as UserDto
        // Reading state.value during composition makes this item recompose whenever the state's
        // value changes.
        val imageApiRoot = state.value.imageApiRoot
        val addClick = remember(vm, dto) { SendFriendRequestAction(vm, dto) }
        val openProfileClick = remember(innerNav, dto) { OpenUserProfileAction(innerNav, dto) }
        SearchUserCard(
            user = dto,
            imageApiRoot = imageApiRoot,
            addButtonColor = accentBlue,
            onAdd = addClick,
            onOpenProfile = openProfileClick,
        )
    }
}
