/*
 * Draws the welcome content shown after registration when the Pro trial starts, as a single
 * scrolling column. The caller supplies the scroll state and the accent colour. The colour tints
 * the icon and the button. The feature list is a fixed set of four string resources, and the OK
 * button is the only thing that calls onDismiss.
 */
package com.elronex.app.ui.auth

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.WorkspacePremium
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.elronex.app.R

/** The Pro trial welcome: what Pro brings, and one button that closes it. */
@Composable
internal fun PostRegistrationProWelcomeDialogContent(scroll: ScrollState, accent: Color, onDismiss: () -> Unit) {
    // verticalScroll comes before padding, so the 24 dp padding scrolls with the content instead
    // of framing a fixed viewport.
    Column(
        modifier = Modifier.fillMaxSize().verticalScroll(scroll).padding(24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // The icon is decorative, so its content description is null and accessibility services
        // skip it.
        Icon(Icons.Filled.WorkspacePremium, contentDescription = null, tint = accent, modifier = Modifier.size(72.dp))
        Text(stringResource(R.string.subscription_active_title), style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold)
        Text(stringResource(R.string.pro_welcome_trial_body), textAlign = TextAlign.Center)
        Text(stringResource(R.string.subscription_pro_features), style = MaterialTheme.typography.titleMedium)
        // The bullets appear in this list's order.
        for (bullet in listOf(
            R.string.subscription_bullet_logbook, R.string.subscription_bullet_social,
            R.string.subscription_bullet_chats, R.string.subscription_bullet_gear,
        )) {
            // The bullet mark is added in code, not in the strings. Full width with default start
            // alignment keeps the bullets flush left even though the column centres its children.
            Text("• " + stringResource(bullet), modifier = Modifier.fillMaxWidth())
        }
        // The button takes the accent colour and is the only way out of this content.
        Button(onClick = onDismiss, colors = ButtonDefaults.buttonColors(containerColor = accent), modifier = Modifier.fillMaxWidth()) {
            Text(stringResource(R.string.common_ok))
        }
    }
}
