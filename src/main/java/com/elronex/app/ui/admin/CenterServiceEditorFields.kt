/*
 * Renders five single-line text fields for a draft's pricing policy, separated by dividers. Each
 * keystroke passes a copy of the draft, with only that one field replaced, to onDraftChange. The
 * composable holds no state of its own, so the caller must store the new draft and recompose with
 * it, or typing shows no change. Every field is disabled while saving is true.
 */
package com.elronex.app.ui.admin

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Pricing-policy input fields of the center service editor.
 */
@Composable
fun CenterServiceEditorFields(
    draft: ServiceEditorDraft,
    saving: Boolean,
    onDraftChange: (ServiceEditorDraft) -> Unit
) {
    // The typed text goes into the draft as it stands: input such as "12.5", "" or "abc" is not
    // parsed or checked here.
    OutlinedTextField(
        value = draft.ownGearDiscountPercent,
        onValueChange = { onDraftChange(draft.copy(ownGearDiscountPercent = it)) },
        placeholder = { Text("Own-gear discount (%)") },
        singleLine = true,
        modifier = Modifier.fillMaxWidth(),
        enabled = !saving
    )
    HorizontalDivider(modifier = Modifier.padding(vertical = 4.dp))
    OutlinedTextField(
        value = draft.nightDiveSurchargeAmount,
        onValueChange = { onDraftChange(draft.copy(nightDiveSurchargeAmount = it)) },
        placeholder = { Text("Night dive surcharge") },
        singleLine = true,
        modifier = Modifier.fillMaxWidth(),
        enabled = !saving
    )
    HorizontalDivider(modifier = Modifier.padding(vertical = 4.dp))
    OutlinedTextField(
        value = draft.privateInstructorSurchargeAmount,
        onValueChange = { onDraftChange(draft.copy(privateInstructorSurchargeAmount = it)) },
        placeholder = { Text("Private instructor surcharge") },
        singleLine = true,
        modifier = Modifier.fillMaxWidth(),
        enabled = !saving
    )
    HorizontalDivider(modifier = Modifier.padding(vertical = 4.dp))
    // The threshold and the percent below are kept as separate strings, and nothing here checks
    // one against the other.
    OutlinedTextField(
        value = draft.groupDiscountThreshold,
        onValueChange = { onDraftChange(draft.copy(groupDiscountThreshold = it)) },
        placeholder = { Text("Group discount: min campers") },
        singleLine = true,
        modifier = Modifier.fillMaxWidth(),
        enabled = !saving
    )
    HorizontalDivider(modifier = Modifier.padding(vertical = 4.dp))
    OutlinedTextField(
        value = draft.groupDiscountPercent,
        onValueChange = { onDraftChange(draft.copy(groupDiscountPercent = it)) },
        placeholder = { Text("Group discount (%)") },
        singleLine = true,
        modifier = Modifier.fillMaxWidth(),
        enabled = !saving
    )
}
