/*
 * Loads the signed-in user's dive-site contributions once and shows them under a top bar with a
 * back button. The route keeps two pieces of remembered state: the loaded list and an error
 * message. A null list means the request has not finished, so the body checks for an error first,
 * then shows a spinner, then an empty notice, then a lazy list. ContributionRow draws each entry,
 * turning the stored type and status codes into labels and adding the site id and rejection reason
 * when present.
 */
package com.elronex.app.ui.profile

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.elronex.app.AppGraph
import com.elronex.app.R
import com.elronex.app.data.remote.dto.DiveSiteContributionDto
import com.elronex.app.ui.explore.MapFullscreenBackButton
import com.elronex.app.ui.theme.elroNexTopAppBarColors

/** The signed-in user's dive-site contributions: type, status, site and, when rejected, the reason. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MyDiveSiteContributionsRoute(graph: AppGraph, innerNav: NavController) {
    val context = LocalContext.current
    // Null until the request returns, which the body reads as still loading; an empty list is a
    // real answer and gets its own message.
    var items by remember { mutableStateOf<List<DiveSiteContributionDto>?>(null) }
    var error by remember { mutableStateOf<String?>(null) }
    // Keyed on Unit, the fetch runs once when the route enters composition, not on each
    // recomposition; a failure leaves items null, so the error branch is the one shown.
    LaunchedEffect(Unit) {
        // An exception without a message falls back to the generic error string, read through the
        // captured context because stringResource can only be called from composable code.
        runCatching { graph.exploreRepository.myDiveSiteContributions() }
            .onSuccess { items = it }
            .onFailure { error = it.message ?: context.getString(R.string.common_error) }
    }
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.screen_my_dive_site_contributions)) },
                navigationIcon = { MapFullscreenBackButton(innerNav) },
                colors = elroNexTopAppBarColors(),
            )
        },
    ) { padding ->
        val list = items
        Column(Modifier.fillMaxSize().padding(padding)) {
            when {
                error != null -> Text(error.orEmpty(), color = MaterialTheme.colorScheme.error, modifier = Modifier.padding(16.dp))
                list == null -> CircularProgressIndicator(Modifier.padding(16.dp))
                list.isEmpty() -> Text(stringResource(R.string.explore_contributions_empty), modifier = Modifier.padding(16.dp))
                else -> LazyColumn {
                    // Rows are keyed by contribution id so they keep their identity when the list
                    // changes; LazyColumn requires these ids to be unique within the list.
                    items(list, key = { it.id }) { c -> ContributionRow(c) }
                }
            }
        }
    }
}

@Composable
private fun ContributionRow(c: DiveSiteContributionDto) {
    // Only the exact code "correction" is labelled a correction; any other type, including null or
    // a different letter case, shows as a new site.
    val type = stringResource(if (c.type == "correction") R.string.contribution_type_correction else R.string.contribution_type_new_site)
    val status = when (c.status) {
        "approved" -> R.string.contribution_status_approved
        "rejected" -> R.string.contribution_status_rejected
        else -> R.string.contribution_status_pending
    }
    Column(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 12.dp)) {
        // A blank or missing name falls back to the type label, so an unnamed proposal is titled
        // by its type.
        Text(c.name?.takeIf { it.isNotBlank() } ?: type, fontWeight = FontWeight.SemiBold)
        Text("$type · ${stringResource(status)}", color = MaterialTheme.colorScheme.onSurfaceVariant)
        c.siteId?.let { Text("${stringResource(R.string.contribution_row_site_id)}: $it", style = MaterialTheme.typography.bodySmall) }
        // The reason shows only while the status is exactly "rejected"; a reason left on an
        // approved or pending contribution stays hidden.
        c.rejectionReason?.takeIf { c.status == "rejected" }?.let {
            Text("${stringResource(R.string.contribution_row_rejection)}: $it", color = MaterialTheme.colorScheme.error)
        }
    }
    HorizontalDivider()
}
