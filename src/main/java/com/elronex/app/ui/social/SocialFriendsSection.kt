/*
 * Draws the opening of the friends part of a social list inside a lazy item. It shows a spacer, a
 * faint divider, a muted title and another spacer. When the friends list in the shared UI state is
 * empty, it also shows a grouped surface with a placeholder message.
 */
package com.elronex.app.ui.social

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.elronex.app.R
import com.elronex.app.ui.theme.iosSecondaryMutedTextColor

internal class SocialFriendsSection(private val state: State<SocialUiState>) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope): Unit = with(scope) {
        Spacer(Modifier.height(4.dp))
        // The outline color at 22% opacity keeps the divider faint against the page.
        HorizontalDivider(color = MaterialTheme.colorScheme.outline.copy(alpha = 0.22f))
        Spacer(Modifier.height(8.dp))
        Text(
            stringResource(R.string.social_friends),
            style = MaterialTheme.typography.titleSmall,
            color = iosSecondaryMutedTextColor(),
        )
        Spacer(Modifier.height(8.dp))
        // Reading state.value during composition makes this item recompose when the friends list
        // changes. A non-empty list adds nothing below the title.
        if (state.value.friends.isEmpty()) {
            IosGroupedSurface(Modifier.fillMaxWidth()) {
                Text(
                    stringResource(R.string.social_no_friends),
                    style = MaterialTheme.typography.bodyMedium,
                    color = iosSecondaryMutedTextColor(),
                )
            }
        }
    }
}
