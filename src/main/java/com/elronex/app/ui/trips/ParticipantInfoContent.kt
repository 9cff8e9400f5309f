/*
 * Renders a trip participant's card body as a padded column of text lines. The name and the
 * profile hint always appear. The id and the join date appear only when the constructor values
 * call for them, so the card shows between two and four lines.
 */
package com.elronex.app.ui.trips

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.elronex.app.R

/** Card body for a trip participant: name, optional id, profile hint and join date. */
internal class ParticipantInfoContent(
    private val display: String,
    private val showIdUnderName: Boolean,
    private val userId: String,
    private val joinedAt: String?,
) {
    @Composable
    operator fun invoke(scope: ColumnScope) {
        Column(
            modifier = Modifier.padding(12.dp),
        ) {
            // The display name comes first, in the larger title style, so it reads as the card's
            // heading.
            Text(
                text = display,
                style = MaterialTheme.typography.titleSmall,
                color = MaterialTheme.colorScheme.onSurface,
            )
            // The raw user id is shown only on request, directly under the name, in small muted
            // text.
            if (showIdUnderName) {
                Text(
                    text = userId,
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            // The profile hint uses the primary color so it stands apart from the muted id and
            // date lines around it.
            Text(
                text = stringResource(R.string.trip_participant_profile_cta),
                style = MaterialTheme.typography.labelLarge,
                color = MaterialTheme.colorScheme.primary,
            )
            // isNullOrBlank skips both null and whitespace-only values, so an input such as " "
            // never produces an empty "joined" line. After the check, joinedAt is smart-cast to
            // String for the format argument.
            if (!joinedAt.isNullOrBlank()) {
                Text(
                    text = stringResource(R.string.trip_participant_joined_at, joinedAt),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        }
    }
}
