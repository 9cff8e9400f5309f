/*
 * Shows another user's public profile: an avatar or initial, the name, the bio and a dive count.
 * One effect keyed on the user id loads the media root, then the user, then that user's logbook,
 * in that order. The body reads the resulting state: an error first, then a spinner while the user
 * is null, then the profile. The dive count loads apart from the user, so a failed logbook request
 * only shows a dash.
 */
package com.elronex.app.ui.profile

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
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
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import coil.compose.AsyncImage
import com.elronex.app.AppGraph
import com.elronex.app.R
import com.elronex.app.data.LogbookRepository
import com.elronex.app.data.UsersRepository
import com.elronex.app.data.remote.dto.UserDto
import com.elronex.app.ui.theme.iosChromePageBackground
import com.elronex.app.ui.theme.iosGroupedCardColor
import com.elronex.app.util.absoluteMediaUrl

/** Another diver's public profile: avatar, name and the number of dives in the logbook. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun UserProfileRoute(graph: AppGraph, userId: String, innerNav: NavController) {
    var user by remember { mutableStateOf<UserDto?>(null) }
    var dives by remember { mutableStateOf<Int?>(null) }
    var error by remember { mutableStateOf<String?>(null) }
    // Media root that absoluteMediaUrl combines with the avatar path; empty until the effect's
    // first step finishes.
    var root by remember { mutableStateOf("") }
    // Keyed on userId, so a different id restarts all three loads and cancels any still running.
    LaunchedEffect(userId) {
        root = graph.tokenStore.getRootBaseUrl()
        // A failure is turned into display text by the auth repository, and that message replaces
        // the whole profile even if the logbook loads.
        runCatching { UsersRepository(graph).getUser(userId) }
            .onSuccess { user = it }
            .onFailure { error = graph.authRepository.parseErrorMessage(it) }
        // Runs even after the user failed to load; a failure leaves null, which shows as a dash.
        // The count is the size of whatever list returns for this user.
        dives = runCatching { LogbookRepository(graph).list(userId).size }.getOrNull()
    }
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.user_profile_title)) },
                navigationIcon = { BackNavButton(innerNav)() },
            )
        },
        containerColor = iosChromePageBackground(),
    ) { padding ->
        Column(
            Modifier.fillMaxSize().padding(padding).padding(16.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            val u = user
            when {
                error != null -> Text(error.orEmpty(), color = MaterialTheme.colorScheme.error)
                u == null -> CircularProgressIndicator()
                else -> {
                    // A blank avatar path counts as no avatar.
                    val avatar = u.avatarUrl?.takeIf { it.isNotBlank() }?.let { absoluteMediaUrl(root, it) }
                    Box(
                        Modifier.size(96.dp).clip(CircleShape).background(MaterialTheme.colorScheme.primary.copy(alpha = 0.15f)),
                        contentAlignment = Alignment.Center,
                    ) {
                        // Only a URL starting with http, in any letter case, is loaded with Coil;
                        // anything else falls back to the initial.
                        if (avatar != null && avatar.startsWith("http", ignoreCase = true)) {
                            AsyncImage(avatar, contentDescription = null, modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
                        } else {
                            // The first letter of the trimmed display name, upper-cased; e.g. "
                            // ana" gives "A", and a blank name shows "?".
                            Text(u.displayName().trim().take(1).uppercase().ifEmpty { "?" }, style = MaterialTheme.typography.headlineMedium)
                        }
                    }
                    Text(u.displayName(), style = MaterialTheme.typography.titleLarge)
                    u.bio?.takeIf { it.isNotBlank() }?.let { Text(it, style = MaterialTheme.typography.bodyMedium) }
                    Row(
                        Modifier.fillMaxWidth().clip(MaterialTheme.shapes.medium).background(iosGroupedCardColor()).padding(16.dp),
                        horizontalArrangement = Arrangement.SpaceBetween,
                    ) {
                        Text(stringResource(R.string.user_profile_total_dives))
                        // A dash stands in until the count arrives, and stays when the logbook
                        // request failed.
                        Text(dives?.toString() ?: "—")
                    }
                }
            }
        }
    }
}
