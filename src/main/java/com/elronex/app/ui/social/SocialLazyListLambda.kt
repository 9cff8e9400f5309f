/*
 * Bundles the social screen's colors, view model, focus requester, UI state holder, navigation
 * controller, requests-tab index and chat-opening callback into one function of LazyListScope.
 * Each call hands all of them, plus the receiving scope, to lazyListContent and returns its
 * result.
 */
package com.elronex.app.ui.social

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.State
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.navigation.NavController

internal class SocialLazyListLambda(
    private val onPage: Color,
    private val accent: Color,
    private val model: SocialViewModel,
    private val requester: FocusRequester,
    private val state: State<SocialUiState>,
    private val controller: NavController,
    private val requestsTab: MutableIntState,
    private val onOpenChat: (String) -> Unit
) : (LazyListScope) -> Any? {
    override fun invoke(scope: LazyListScope): Any? {
        // The scope goes last, after the eight captured values in constructor order. The State and
        // MutableIntState holders are passed on without being read here.
        return lazyListContent(
            onPage,
            accent,
            model,
            requester,
            state,
            controller,
            requestsTab,
            onOpenChat,
            scope
        )
    }
}
