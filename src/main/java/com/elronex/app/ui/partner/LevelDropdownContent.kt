package com.elronex.app.ui.partner

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.ExposedDropdownMenuBoxScope
import androidx.compose.material3.OutlinedTextField
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.internal.rememberComposableLambda
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.elronex.app.R

internal class LevelDropdownContent(
    private val levelKey: MutableState<String>,
    private val showLevelMenu: MutableState<Boolean>
) : Function3<ExposedDropdownMenuBoxScope, Composer, Int, Unit> {
    override fun invoke(
        scope: ExposedDropdownMenuBoxScope,
        composer: Composer,
        changed: Int
    ) {
        var dirty = changed
        // Runs only when the caller left the scope's change state unknown: bit 8 picks an instance
        // check over an equality check, and the result is recorded as 4 (changed) or 2
        // (unchanged).
        if ((changed and 6) == 0) {
            val scopeChanged =
                if ((changed and 8) == 0) composer.changed(scope) else composer.changedInstance(scope)
            dirty = dirty or if (scopeChanged) 4 else 2
        }
        // The field and menu are rebuilt unless the scope is known unchanged and the composer
        // allows skipping.
        if (((dirty and 19) != 18 || !composer.skipping)) {
            if (isTraceInProgress()) {
                traceEventStart(
                    -1153193443,
                    dirty,
                    -1,
                    "com.elronex.app.ui.partner.PartnerCourseEditorRoute.<anonymous>.<anonymous>.<anonymous>.<anonymous> (PartnerCourseEditorScreen.kt:309)"
                )
            }
            // Falls back to the basic level label when the stored key matches no option
            val currentLabel =
                levelOptions.find { it.api == levelKey.value }?.labelRes
                    ?: R.string.partner_courses_level_basic
            // The field is read-only with a no-op onValueChange, so the level changes only through
            // the menu below.
            OutlinedTextField(
                value = stringResource(currentLabel),
                onValueChange = {},
                modifier = with(scope) { Modifier.fillMaxWidth().menuAnchor() },
                readOnly = true,
                label = `ComposableSingletons$PartnerCourseEditorScreenKt`.`lambda-5`,
                trailingIcon = rememberComposableLambda(
                    -460918124,
                    true,
                    LevelTrailingIcon(showLevelMenu)
                )
            )
            // Both dismissing and picking an item set showLevelMenu to false, so this one flag
            // controls the menu.
            scope.ExposedDropdownMenu(
                expanded = showLevelMenu.value,
                onDismissRequest = { showLevelMenu.value = false },
                content = rememberComposableLambda(
                    843671771,
                    true,
                    LevelMenuItems(levelKey, showLevelMenu)
                )
            )
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }
}
