/*
 * Confirms a prerequisite dialog: it trims the draft, appends it only if it is non-empty, and
 * always closes the dialog.
 */
package com.elronex.app.ui.partner

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource

@Composable
fun PartnerCoursePrereqButtonContent(
    prereqDraft: MutableState<String>,
    prerequisites: MutableState<List<String>>,
    showPrereqDialog: MutableState<Boolean>,
) {
    TextButton(
        onClick = {
            val t = prereqDraft.value.trim()
            if (t.isNotEmpty()) {
                // Duplicates are not filtered, and the draft is not cleared here.
                prerequisites.value = prerequisites.value + t
            }
            showPrereqDialog.value = false
        },
    ) {
        Text(stringResource(android.R.string.ok))
    }
}
