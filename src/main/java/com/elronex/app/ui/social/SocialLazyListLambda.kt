package com.elronex.app.ui.social

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.State
import androidx.compose.ui.focus.FocusRequester
import androidx.navigation.NavController

/**
 * Holds the captured values and hands them, unchanged, to lazyListContent each time the list's
 * LazyListScope content is built.
 */
internal class SocialLazyListLambda(
    private val color1: Long,
    private val color2: Long,
    private val model: SocialViewModel,
    private val requester: FocusRequester,
    private val state: State<*>,
    private val controller: NavController,
    private val indexState: MutableIntState,
    private val onAction: Function1<Any?, Any?>
) : Function1<LazyListScope, Any?> {
    override fun invoke(scope: LazyListScope): Any? {
        // Arguments are positional, so their order must match lazyListContent's parameters, with
        // the scope last.
        return lazyListContent(
            color1,
            color2,
            model,
            requester,
            state,
            controller,
            indexState,
            onAction,
            scope
        )
    }
}
