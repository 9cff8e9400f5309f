/*
 * Renders an add-friend block: a title, a search field beside an add button, and then at most one
 * status line chosen from SocialUiState. Typing and button clicks go to SocialViewModel through
 * callback objects built once per model. The state lambda is read at each check, and its fields
 * decide whether progress, an error, or a search summary is shown. The caller supplies the colors
 * and a FocusRequester tied to the field, so it can move focus into the search box.
 */
package com.elronex.app.ui.social

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.elronex.app.R
import com.elronex.app.ui.theme.iosGroupedCardColor
import com.elronex.app.ui.theme.iosSecondaryMutedTextColor

/**
 * state is a lambda rather than a value, so each branch below calls it and reads the state current
 * at that point.
 */
@Composable
internal fun LazyItemScope.SocialRouteItemContent(
    onPage: Color,
    accentBlue: Color,
    model: SocialViewModel,
    requester: FocusRequester,
    state: () -> SocialUiState,
) {
    Text(
        stringResource(R.string.social_add_friend),
        color = onPage,
        style = MaterialTheme.typography.titleMedium,
    )
    Spacer(Modifier.height(6.dp))
    Row(
        Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        val cardFill = iosGroupedCardColor()
        // The field shows state().friendQuery, and its value-change callback is a
        // SocialRouteSearchQuery remembered per model, so recomposition reuses one instance until
        // the model changes.
        OutlinedTextField(
            state().friendQuery,
            remember(model) { SocialRouteSearchQuery(model) },
            modifier =
                Modifier
                    .weight(1f)
                    .defaultMinSize(minHeight = 50.dp)
                    .focusRequester(requester),
            label = {
                Text(stringResource(R.string.social_name_or_email))
            },
            singleLine = true,
            colors = OutlinedTextFieldDefaults.colors(
                focusedTextColor = MaterialTheme.colorScheme.onSurface,
                unfocusedTextColor = MaterialTheme.colorScheme.onSurface,
                focusedContainerColor = cardFill,
                unfocusedContainerColor = cardFill,
                cursorColor = accentBlue,
                focusedBorderColor = accentBlue,
                unfocusedBorderColor = MaterialTheme.colorScheme.outline.copy(alpha = 0.35f),
                focusedLabelColor = MaterialTheme.colorScheme.onSurfaceVariant,
                unfocusedLabelColor = MaterialTheme.colorScheme.onSurfaceVariant,
            ),
        )
        // The button's click handler is likewise a remembered SocialRouteSearchUsers built from
        // the model.
        TextButton(
            onClick = remember(model) { SocialRouteSearchUsers(model) },
            modifier = Modifier.defaultMinSize(minHeight = 44.dp),
            colors = ButtonDefaults.textButtonColors(contentColor = accentBlue),
        ) {
            Text(
                stringResource(R.string.social_add),
                style = MaterialTheme.typography.labelLarge,
                fontWeight = FontWeight.SemiBold,
            )
        }
    }
    when {
        // Branches are checked in order, so an in-progress search hides any error or result
        // message; for example, searching true with an error set shows only the spinner row.
        state().searching -> {
            Spacer(Modifier.height(6.dp))
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start,
            ) {
                CircularProgressIndicator(
                    Modifier.size(20.dp),
                    strokeWidth = 2.dp,
                    color = accentBlue,
                )
                Spacer(Modifier.size(8.dp))
                Text(
                    stringResource(R.string.social_searching),
                    style = MaterialTheme.typography.bodySmall,
                    color = iosSecondaryMutedTextColor(),
                )
            }
        }
        // isNullOrBlank skips both null and whitespace-only errors, so those fall through to the
        // query checks.
        !state().searchError.isNullOrBlank() -> {
            Spacer(Modifier.height(6.dp))
            // The code ERR_MIN_QUERY is replaced by a localized message, and any other non-blank
            // error text is shown verbatim.
            val msg =
                when (state().searchError) {
                    "ERR_MIN_QUERY" -> stringResource(R.string.social_min_query)
                    else -> state().searchError.orEmpty()
                }
            Text(msg, color = MaterialTheme.colorScheme.error)
        }
        // Messages appear only when the trimmed query has at least two characters; " a " trims to
        // "a", length 1, so nothing is shown.
        state().friendQuery.trim().length >= 2 -> {
            when {
                // The all-already-friends case wins over no-matches, which wins over the found
                // count; if none holds, no line is drawn.
                state().lastSearchAllAlreadyFriends -> {
                    Spacer(Modifier.height(6.dp))
                    Text(
                        stringResource(R.string.social_search_all_already_friends),
                        style = MaterialTheme.typography.bodyMedium,
                        color = onPage,
                    )
                }
                state().lastSearchNoMatches -> {
                    Spacer(Modifier.height(6.dp))
                    Text(
                        stringResource(R.string.social_search_no_one),
                        style = MaterialTheme.typography.bodyMedium,
                        color = onPage,
                    )
                }
                // Shows the number of results through a formatted string, e.g. three results
                // passes 3.
                state().searchResults.isNotEmpty() -> {
                    Spacer(Modifier.height(6.dp))
                    Text(
                        stringResource(R.string.social_search_status_found, state().searchResults.size),
                        style = MaterialTheme.typography.bodySmall,
                        color = accentBlue,
                        fontWeight = FontWeight.SemiBold,
                    )
                }
            }
        }
    }
    // Adds a trailing gap whenever results exist, whatever branch ran above, including while a new
    // search is in progress.
    if (state().searchResults.isNotEmpty()) {
        Spacer(Modifier.height(6.dp))
    }
}
