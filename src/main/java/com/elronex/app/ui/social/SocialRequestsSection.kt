/*
 * Draws the friend-requests header inside a lazy item. It shows a title in the page color, a
 * two-segment Received/Sent switch, and an empty-state message for the selected tab. The selection
 * lives in requestsTabState, with 0 for received and 1 for sent. It is passed in, so every holder
 * of that state sees the same selection. Clicking a segment writes the index, and reading intValue
 * during composition makes this item redraw. The received and sent lists come from the shared
 * SocialUiState.
 */
package com.elronex.app.ui.social

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SegmentedButton
import androidx.compose.material3.SegmentedButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.elronex.app.R
import com.elronex.app.ui.theme.IosSegmentedButtonRowShell
import com.elronex.app.ui.theme.iosSecondaryMutedTextColor
import com.elronex.app.ui.theme.iosSegmentedButtonColors

internal class SocialRequestsSection(
    private val onPage: Color,
    private val requestsTabState: MutableIntState,
    private val state: State<SocialUiState>,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope): Unit = with(scope) {
        Text(
            stringResource(R.string.social_friend_requests),
            style = MaterialTheme.typography.titleMedium,
            color = onPage,
        )
        Spacer(Modifier.height(8.dp))
        // Both segments take weight 1f, so they split the row evenly. itemShape(index, 2) gives
        // each segment the corners for its position in a row of two.
        IosSegmentedButtonRowShell(Modifier.fillMaxWidth()) {
            // The Received segment is selected when the index is 0. The empty icon slot removes
            // the default selected checkmark. The zero-width transparent border hides the default
            // segment outline.
            SegmentedButton(
                selected = requestsTabState.intValue == 0,
                onClick = { requestsTabState.intValue = 0 },
                shape = SegmentedButtonDefaults.itemShape(0, 2),
                modifier = Modifier
                    .weight(1f)
                    .heightIn(min = 44.dp),
                colors = iosSegmentedButtonColors(),
                border = BorderStroke(0.dp, Color.Transparent),
                icon = {},
                label = {
                    Text(
                        stringResource(R.string.social_received),
                        maxLines = 1,
                    )
                },
            )
            // The Sent segment mirrors the first with index 1. maxLines = 1 keeps its label on one
            // line in the half-width cell.
            SegmentedButton(
                selected = requestsTabState.intValue == 1,
                onClick = { requestsTabState.intValue = 1 },
                shape = SegmentedButtonDefaults.itemShape(1, 2),
                modifier = Modifier
                    .weight(1f)
                    .heightIn(min = 44.dp),
                colors = iosSegmentedButtonColors(),
                border = BorderStroke(0.dp, Color.Transparent),
                icon = {},
                label = {
                    Text(
                        stringResource(R.string.social_sent),
                        maxLines = 1,
                    )
                },
            )
        }
        Spacer(Modifier.height(6.dp))
        // A message appears only when the selected tab's list is empty. For example, tab 1 with
        // two sent requests matches neither branch, so nothing is drawn here. Any index other than
        // 0 or 1 also falls through.
        when {
            requestsTabState.intValue == 0 && state.value.received.isEmpty() ->
                Text(
                    stringResource(R.string.social_no_pending_received),
                    style = MaterialTheme.typography.bodyMedium,
                    color = iosSecondaryMutedTextColor(),
                )
            requestsTabState.intValue == 1 && state.value.sent.isEmpty() ->
                Text(
                    stringResource(R.string.social_no_pending_sent),
                    style = MaterialTheme.typography.bodyMedium,
                    color = iosSecondaryMutedTextColor(),
                )
        }
    }
}
