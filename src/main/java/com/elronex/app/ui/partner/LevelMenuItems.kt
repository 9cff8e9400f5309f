package com.elronex.app.ui.partner

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.internal.rememberComposableLambda
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

internal class LevelMenuItems(
    private val levelKey: MutableState<String>,
    private val showLevelMenu: MutableState<Boolean>
) : Function3<ColumnScope, Composer, Int, Unit> {
    override fun invoke(
        scope: ColumnScope,
        composer: Composer,
        changed: Int
    ) {
        var dirty = changed
        // Skips the whole item list when the composer reports no change and allows skipping, since
        // the items depend only on the captured states.
        if ((changed and 17) == 16 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        if (isTraceInProgress()) {
            // Uses the same key as the rememberComposableLambda that wraps this class in
            // LevelDropdownContent.
            traceEventStart(
                843671771,
                dirty,
                -1,
                "com.elronex.app.ui.partner.PartnerCourseEditorRoute.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (PartnerCourseEditorScreen.kt:325)"
            )
        }
        for (option in levelOptions) {
            DropdownMenuItem(
                text = rememberComposableLambda(
                    707351789,
                    true,
                    LevelOptionItem(option)
                ),
                onClick = {
                    levelKey.value = option.api
                    showLevelMenu.value = false
                }
            )
        }
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
