/*
 * Shows the user's notifications in a list screen. The view model loads, marks as read and deletes
 * through the notifications API, and publishes one state holding the list, a loading flag and an
 * error. Every action runs through update, which brackets the call with the loading flag and turns
 * failures into an error message. The route collects that state, resolves images against the
 * stored root URL, and on a tapped link pops back to the home route before handing the URL over.
 */
package com.elronex.app.ui.notifications

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Card
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import coil.compose.AsyncImage
import com.elronex.app.AppGraph
import com.elronex.app.R
import com.elronex.app.data.remote.dto.AppNotificationDto
import com.elronex.app.handleAppActionUrl
import com.elronex.app.ui.theme.elroNexTopAppBarColors
import com.elronex.app.util.absoluteMediaUrl
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/**
 * Loads the list as soon as it is created, so the first frame shows loading rather than an empty
 * list.
 */
class NotificationsViewModel(private val graph: AppGraph) : ViewModel() {
    /**
     * A getter, so the API object is fetched from the graph on each use rather than stored.
     */
    private val api get() = graph.notificationsApi()
    private val _state = MutableStateFlow(NotificationsUiState())
    val state: StateFlow<NotificationsUiState> = _state

    init {
        refresh()
    }

    /**
     * Replaces the list with the server's copy and keeps the other state fields.
     */
    fun refresh() = update { _state.value.copy(notifications = api.list()) }

    /**
     * Reloads after marking, so read flags come from the server rather than being set locally.
     */
    fun markAllRead() = update {
        api.markAllRead()
        _state.value.copy(notifications = api.list())
    }

    /**
     * Removes the entry locally instead of reloading; every entry with that id is dropped.
     */
    fun delete(id: String) = update {
        api.delete(id)
        _state.value.copy(notifications = _state.value.notifications.filter { it.id != id })
    }

    /**
     * Sets loading and clears the error before the call. On failure it keeps the current list and
     * adds the parsed message. Loading ends false either way, and each call runs in its own
     * coroutine.
     */
    private fun update(call: suspend () -> NotificationsUiState) {
        viewModelScope.launch {
            _state.value = _state.value.copy(loading = true, error = null)
            _state.value = runCatching { call() }
                .getOrElse { _state.value.copy(error = graph.authRepository.parseErrorMessage(it)) }
                .copy(loading = false)
        }
    }

    /**
     * Lets viewModel() build the model with the graph, which has no no-argument constructor.
     */
    companion object {
        fun factory(graph: AppGraph): ViewModelProvider.Factory = object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T = NotificationsViewModel(graph) as T
        }
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun NotificationsRoute(graph: AppGraph, nav: NavController) {
    // The model is kept by the owning ViewModelStore, so the factory and graph matter only on
    // first creation.
    val model: NotificationsViewModel = viewModel(factory = NotificationsViewModel.factory(graph))
    val state = model.state.collectAsState()
    val context = LocalContext.current
    var apiRoot by remember { mutableStateOf("") }
    // Read once per entry into composition; rows recompose with the stored root URL once it
    // arrives.
    LaunchedEffect(Unit) { apiRoot = graph.tokenStore.getRootBaseUrl() }
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.screen_notifications)) },
                navigationIcon = { BackNavigationIcon(nav) },
                actions = { TopBarActions(model, state) },
                colors = elroNexTopAppBarColors(),
            )
        },
    ) { inner ->
        val s = state.value
        LazyColumn(Modifier.padding(inner).fillMaxSize(), contentPadding = PaddingValues(16.dp)) {
            // Errors keep the earlier list, so the message appears above the entries instead of
            // replacing them.
            if (s.error != null) item { ErrorTextItem(s) }
            // The empty text waits until loading ends without error, so it does not flash during
            // the first load.
            if (!s.loading && s.error == null && s.notifications.isEmpty()) {
                item { Text(stringResource(R.string.notifications_empty)) }
            }
            // Rows are keyed by notification id, so deleting one keeps the others' identity;
            // Compose rejects duplicate keys in a lazy list.
            items(s.notifications.size, key = { s.notifications[it].id }) { index ->
                NotificationItemContent(s.notifications, apiRoot, model::delete, { url ->
                    // The shell on the home route takes app links: back to it, then the link.
                    if (!url.isNullOrBlank()) {
                        // Pops back to "home" but keeps it on the stack.
                        nav.popBackStack("home", inclusive = false)
                        // Called only after the pop, and only for a non-blank URL; taps without a
                        // link do nothing.
                        handleAppActionUrl(context, url)
                    }
                }, index)
            }
        }
    }
}

/**
 * One notification card: a tap anywhere calls onOpen, and the trash button calls onDelete.
 */
@Composable
internal fun NotificationRow(dto: AppNotificationDto, apiRoot: String, onDelete: () -> Unit, onOpen: () -> Unit) {
    Card(Modifier.fillMaxWidth().padding(bottom = 8.dp).clickable(onClick = onOpen)) {
        Row(Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
            // The avatar appears only for a non-blank image URL, resolved against apiRoot.
            dto.imageUrl?.takeIf { it.isNotBlank() }?.let {
                AsyncImage(absoluteMediaUrl(apiRoot, it), null, Modifier.size(40.dp).clip(CircleShape))
            }
            Column(Modifier.weight(1f).padding(horizontal = 8.dp)) {
                // Unread notifications are bold.
                Text(dto.title.orEmpty(), fontWeight = if (dto.isRead) FontWeight.Normal else FontWeight.Bold)
                dto.body?.let { Text(it, style = MaterialTheme.typography.bodyMedium) }
                // Keeps the first 16 characters and swaps T for a space, so an ISO value shaped
                // yyyy-MM-ddTHH:mm:ss shows as "yyyy-MM-dd HH:mm".
                dto.createdAt?.let { Text(it.take(16).replace('T', ' '), style = MaterialTheme.typography.bodySmall) }
            }
            IconButton(onClick = onDelete) {
                Icon(Icons.Default.Delete, contentDescription = stringResource(R.string.notifications_delete))
            }
        }
    }
}
