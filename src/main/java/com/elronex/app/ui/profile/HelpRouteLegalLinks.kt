/*
 * Builds the help screen's legal section as a padded column with terms and privacy rows split by a
 * divider. The caller supplies both URLs, and each row passes its URL and the context to openUrl.
 */
package com.elronex.app.ui.profile

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Description
import androidx.compose.material.icons.filled.PrivacyTip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.elronex.app.R

@Composable
fun HelpRouteLegalLinks(context: Context, userAgreementUrl: String, privacyUrl: String) {
    // The padding and arrangement are the same as in the contact section, so the two blocks line
    // up.
    Column(
        modifier = Modifier.padding(horizontal = 14.dp, vertical = 8.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        SupportLinkRow({ Icon(Icons.Default.Description, null) }, stringResource(R.string.help_link_terms)) {
            openUrl(context, userAgreementUrl)
        }
        HorizontalDivider()
        // Both URL parameters are plain Strings, so swapping the arguments at the call site would
        // cross the two links without any error.
        SupportLinkRow({ Icon(Icons.Default.PrivacyTip, null) }, stringResource(R.string.help_link_privacy)) {
            openUrl(context, privacyUrl)
        }
    }
}
