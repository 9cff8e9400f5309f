/*
 * Draws the list entry at a given index as a sent-request card, reading the image root from the
 * current UI state at composition time.
 */
package com.elronex.app.ui.social

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.elronex.app.data.remote.dto.FriendRequestDto

class SentRequestItem(private val items: List<Any>, private val state: State<SocialUiState>) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int): Unit = with(scope) {
        // The cast throws ClassCastException if the entry at this index is not a FriendRequestDto.
        val req = items[index] as FriendRequestDto
        SentRequestCard(req, state.value.imageApiRoot)
    }
}
