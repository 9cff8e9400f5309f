package com.elronex.app.ui.profile

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.elronex.app.R
import com.elronex.app.ui.theme.IosDesign
import com.elronex.app.ui.theme.elroNexTopAppBarColors

private val faq = listOf(
    R.string.help_faq_q1 to R.string.help_faq_a1,
    R.string.help_faq_q2 to R.string.help_faq_a2,
    R.string.help_faq_q3 to R.string.help_faq_a3,
    R.string.help_faq_q4 to R.string.help_faq_a4,
)
private val sections = listOf(
    R.string.help_section_account_title to R.string.help_section_account_body,
    R.string.help_section_explore_title to R.string.help_section_explore_body,
    R.string.help_section_logbook_title to R.string.help_section_logbook_body,
    R.string.help_section_trips_title to R.string.help_section_trips_body,
    R.string.help_section_partners_title to R.string.help_section_partners_body,
)

/** Help: FAQ, topics, contact (mail, support chat topic, feedback and bug forms), legal links, partner application. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun HelpRoute(innerNav: NavController, onPartnerApplication: () -> Unit) {
    val context = LocalContext.current
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.screen_help)) },
                navigationIcon = { HelpRouteBackButton(innerNav) },
                colors = elroNexTopAppBarColors(),
            )
        },
    ) { inner ->
        Column(
            Modifier.padding(inner).fillMaxSize().verticalScroll(rememberScrollState()).padding(IosDesign.screenPadding),
        ) {
            Text(stringResource(R.string.help_intro), style = MaterialTheme.typography.bodyMedium)
            val faqUrl = stringResource(R.string.help_url_faq)
            Card(Modifier.fillMaxWidth().padding(vertical = 8.dp)) { with(HelpSearchRow(context, faqUrl)) { invoke() } }
            HelpTitle(stringResource(R.string.help_section_faq_title))
            (faq + sections).forEach { (q, a) ->
                Text(stringResource(q), style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.SemiBold)
                Text(stringResource(a), Modifier.padding(bottom = 10.dp), style = MaterialTheme.typography.bodyMedium)
            }
            HelpTitle(stringResource(R.string.help_section_contact_title))
            Card(Modifier.fillMaxWidth()) { HelpRouteContactLinks(context, innerNav) }
            HelpTitle(stringResource(R.string.help_section_resources_title))
            Card(Modifier.fillMaxWidth()) {
                HelpRouteLegalLinks(context, stringResource(R.string.help_url_terms), stringResource(R.string.help_url_privacy))
            }
            Button(onClick = onPartnerApplication, modifier = Modifier.fillMaxWidth().padding(vertical = 16.dp)) {
                Text(stringResource(R.string.help_partner_application_button))
            }
        }
    }
}

@Composable
private fun HelpTitle(text: String) {
    Text(text, Modifier.padding(top = 16.dp, bottom = 8.dp), style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
}

@Composable
fun SupportLinkRow(icon: @Composable () -> Unit, title: String, onClick: () -> Unit) {
    Row(
        Modifier.fillMaxWidth().clickable(onClick = onClick).padding(vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        icon()
        Spacer(Modifier.width(12.dp))
        Text(title, Modifier.weight(1f), style = MaterialTheme.typography.bodyLarge)
        Icon(Icons.Default.ChevronRight, contentDescription = null)
    }
}

/** Opens a web page; nothing happens when no app can show it. */
fun openUrl(context: Context, url: String) {
    runCatching { context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url))) }
}
