/*
 * Builds the help screen's contact section as a padded column of four icon-labelled rows separated
 * by dividers. The email row hands off to an outside mail app through an intent. The chat,
 * feedback and bug rows navigate inside the inner NavController. Feedback and bug reach the same
 * ticket-form route and differ only in the kind argument.
 */
package com.elronex.app.ui.profile

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.BugReport
import androidx.compose.material.icons.filled.ChatBubbleOutline
import androidx.compose.material.icons.filled.Email
import androidx.compose.material.icons.filled.Lightbulb
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.elronex.app.R
import com.elronex.app.ui.navigation.InnerRoutes

@Composable
fun HelpRouteContactLinks(context: Context, innerNav: NavController) {
    Column(
        modifier = Modifier.padding(horizontal = 14.dp, vertical = 8.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Labels come from string resources, so they follow the device locale.
        SupportLinkRow({ Icon(Icons.Default.Email, null) }, stringResource(R.string.help_contact_email_ios)) {
            sendSupportEmail(context)
        }
        HorizontalDivider()
        SupportLinkRow({ Icon(Icons.Default.ChatBubbleOutline, null) }, stringResource(R.string.support_open_chat_menu_ios)) {
            // This is a literal route string, unlike the InnerRoutes builder used below, so it
            // must match a destination registered in the nav graph.
            innerNav.navigate("help_app_support_new_topic")
        }
        HorizontalDivider()
        SupportLinkRow({ Icon(Icons.Default.Lightbulb, null) }, stringResource(R.string.support_form_feedback_title)) {
            innerNav.navigate(InnerRoutes.supportTicketForm("feedback"))
        }
        HorizontalDivider()
        SupportLinkRow({ Icon(Icons.Default.BugReport, null) }, stringResource(R.string.support_form_bug_title)) {
            innerNav.navigate(InnerRoutes.supportTicketForm("bug"))
        }
    }
}

// Failures (e.g. no mail app installed) are ignored.
private fun sendSupportEmail(context: Context) {
    runCatching {
        // ACTION_SENDTO with a mailto URI limits the match to email apps. If none is installed,
        // startActivity throws ActivityNotFoundException, and runCatching absorbs it.
        context.startActivity(Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:help@support.example")))
    }
}
