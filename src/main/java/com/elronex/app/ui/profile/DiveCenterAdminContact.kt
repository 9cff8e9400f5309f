/*
 * Lists a dive center's phone, email and website as separate lines, and shows an empty-state
 * message when none of them has visible text. A thin divider is drawn only between two lines that
 * are both shown, never above the first one.
 */
package com.elronex.app.ui.profile

import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Email
import androidx.compose.material.icons.filled.Phone
import androidx.compose.material.icons.filled.Public
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.elronex.app.R
import com.elronex.app.data.remote.dto.DiveCenterItemDto

/**
 * onPage and muted are passed through to each contact line as its primary and muted text colors;
 * muted also colors the empty-state text.
 */
@Composable
internal fun DiveCenterAdminContact(dto: DiveCenterItemDto, onPage: Color, muted: Color) {
    // isNullOrBlank treats null, empty and whitespace-only values alike, so a phone of "  " counts
    // as absent.
    val hasPhone = !dto.phone.isNullOrBlank()
    val hasEmail = !dto.email.isNullOrBlank()
    val hasWeb = !dto.website.isNullOrBlank()
    // The message appears only when all three fields are absent. A single present field skips it.
    if (!hasPhone && !hasEmail && !hasWeb) {
        Text(
            text = stringResource(R.string.dive_center_admin_contact_empty),
            modifier = Modifier.padding(horizontal = 4.dp, vertical = 4.dp),
            color = muted,
            style = MaterialTheme.typography.bodyMedium,
        )
    } else {
        // The `!!` assertions below depend on these flags, which are computed from the same fields
        // and exclude null. The text is trimmed so stray spaces are not displayed.
        if (hasPhone) {
            DiveCenterContactLine(
                icon = Icons.Default.Phone,
                text = dto.phone!!.trim(),
                textPrimary = onPage,
                textMuted = muted,
            )
        }
        if (hasEmail) {
            // The email is never the first line when a phone is shown, so it needs a divider above
            // it only in that case.
            if (hasPhone) {
                HorizontalDivider(color = MaterialTheme.colorScheme.outline.copy(alpha = 0.18f))
            }
            DiveCenterContactLine(
                icon = Icons.Default.Email,
                text = dto.email!!.trim(),
                textPrimary = onPage,
                textMuted = muted,
            )
        }
        if (hasWeb) {
            // The website can follow either earlier line. For example, with only an email and a
            // website, one divider is drawn between them.
            if (hasPhone || hasEmail) {
                HorizontalDivider(color = MaterialTheme.colorScheme.outline.copy(alpha = 0.18f))
            }
            DiveCenterContactLine(
                icon = Icons.Default.Public,
                text = dto.website!!.trim(),
                textPrimary = onPage,
                textMuted = muted,
            )
        }
    }
}
