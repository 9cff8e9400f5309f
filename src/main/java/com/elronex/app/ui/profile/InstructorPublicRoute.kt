package com.elronex.app.ui.profile

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.produceState
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import coil.compose.AsyncImage
import com.elronex.app.AppGraph
import com.elronex.app.R
import com.elronex.app.data.ReviewsRepository
import com.elronex.app.data.UsersRepository
import com.elronex.app.data.remote.dto.ReviewDto
import com.elronex.app.data.remote.dto.UserDto
import com.elronex.app.ui.reviews.ReviewListRow
import com.elronex.app.ui.theme.elroNexTopAppBarColors
import com.elronex.app.util.absoluteMediaUrl

private class InstructorPublicData(val user: UserDto?, val reviews: List<ReviewDto>, val root: String)

/** An instructor's public profile: about, certifications, languages, reviews; booking with the centre when known. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun InstructorPublicRoute(graph: AppGraph, userId: String, centerId: String?, innerNav: NavController) {
    val data = produceState<InstructorPublicData?>(null, userId) {
        value = InstructorPublicData(
            runCatching { UsersRepository(graph).getUser(userId) }.getOrNull(),
            runCatching { ReviewsRepository(graph).listReviews("instructor", userId) }.getOrDefault(emptyList()),
            graph.tokenStore.getRootBaseUrl(),
        )
    }.value
    val user = data?.user
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(user?.displayName() ?: stringResource(R.string.instructor_public_title), maxLines = 1) },
                navigationIcon = { InnerNavBackButton(innerNav)() },
                colors = elroNexTopAppBarColors(),
            )
        },
    ) { padding ->
        if (data == null || user == null) {
            Box(Modifier.fillMaxSize().padding(padding)) {
                if (data == null) CircularProgressIndicator(Modifier.padding(24.dp)) else Text(stringResource(R.string.common_error), Modifier.padding(24.dp))
            }
            return@Scaffold
        }
        val profile = user.diverProfile.orEmpty()
        val certs = (profile["certifications"] as? List<*>).orEmpty().mapNotNull { c ->
            (c as? Map<*, *>)?.let { listOfNotNull(it["agency"], it["level"]).joinToString(" ") }
        }.ifEmpty { listOfNotNull(user.certificationLevel) }
        val languages = (profile["languages"] as? List<*>)?.joinToString(", ") ?: user.language
        LazyColumn(
            Modifier.fillMaxSize().padding(padding),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            user.avatarUrl?.takeIf { it.isNotBlank() }?.let { url ->
                item {
                    AsyncImage(absoluteMediaUrl(data.root, url), null, Modifier.size(96.dp).clip(CircleShape), contentScale = ContentScale.Crop)
                }
            }
            user.bio?.takeIf { it.isNotBlank() }?.let { bio ->
                item { Section(R.string.instructor_public_about) }
                item { Text(bio) }
            }
            if (certs.isNotEmpty()) {
                item { Section(R.string.instructor_public_certifications) }
                items(certs) { Text(it) }
            }
            if (!languages.isNullOrBlank()) {
                item { Section(R.string.instructor_public_languages) }
                item { Text(languages) }
            }
            item { Section(R.string.instructor_public_reviews_section) }
            item { Text(stringResource(R.string.instructor_public_reviews_count, data.reviews.size)) }
            items(data.reviews) { ReviewListRow(it) }
            if (centerId != null) {
                item {
                    Button(onClick = { innerNav.navigate("booking_wizard/$centerId/-/$userId/-") }, modifier = Modifier.fillMaxWidth()) {
                        Text(stringResource(R.string.booking_title))
                    }
                }
            }
        }
    }
}

@Composable
private fun Section(res: Int) = Text(stringResource(res), style = MaterialTheme.typography.titleMedium, modifier = Modifier.padding(top = 8.dp))
