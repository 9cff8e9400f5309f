/*
 * Places the mode segmented buttons in the iOS-style row shell as a full-width lazy-list item, and
 * passes the mode state straight through without reading it here.
 */
package com.elronex.app.ui.partner

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.Modifier
import com.elronex.app.ui.theme.IosSegmentedButtonRowShell

@Composable
internal fun LazyItemScope.ModeSegmentsItem(
    mode: MutableIntState,
) {
    IosSegmentedButtonRowShell(Modifier.fillMaxWidth()) {
        ModeSegmentButtonsContent(mode)
    }
}
