/*
 * Holds the social screen's state: friends, received and sent requests, and the user search. The
 * state lives in one StateFlow of SocialUiState. Construction fetches the image root and the three
 * lists, and loading turns false once that attempt ends, whether it succeeds or fails. Searches
 * filter the server's results against the cached friends list and the current user. Send, accept
 * and decline all go through act, which calls the server and then reloads the three lists.
 */
package com.elronex.app.ui.social

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.elronex.app.AppGraph
import com.elronex.app.data.SocialRepository
import com.elronex.app.data.remote.dto.FriendRequestDto
import com.elronex.app.data.remote.dto.UserDto
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

data class SocialUiState(
    val loading: Boolean = true,
    val error: String? = null,
    val imageApiRoot: String = "",
    val friendQuery: String = "",
    val searching: Boolean = false,
    /** "ERR_MIN_QUERY" for a query under two characters, else a message. */
    val searchError: String? = null,
    val searchResults: List<UserDto> = emptyList(),
    val lastSearchAllAlreadyFriends: Boolean = false,
    val lastSearchNoMatches: Boolean = false,
    val received: List<FriendRequestDto> = emptyList(),
    val sent: List<FriendRequestDto> = emptyList(),
    val friends: List<UserDto> = emptyList(),
)

class SocialViewModel(private val graph: AppGraph) : ViewModel() {
    /**
     * The repository is created once and shared by every call in this view model.
     */
    private val repo = SocialRepository(graph)
    private val _state = MutableStateFlow(SocialUiState())
    val state: StateFlow<SocialUiState> = _state.asStateFlow()

    init {
        viewModelScope.launch {
            // The image root is set before the lists load, so rows drawn later can build image
            // URLs.
            _state.update { it.copy(imageApiRoot = graph.tokenStore.getRootBaseUrl()) }
            runCatching { reloadLists() }
                .onFailure { e -> _state.update { it.copy(error = graph.authRepository.parseErrorMessage(e)) } }
            // This runs after both success and failure, so the screen never stays in its loading
            // state.
            _state.update { it.copy(loading = false) }
        }
    }

    /**
     * The three requests run in parallel. Inside coroutineScope, one failure cancels the others
     * and rethrows, and the state is updated only when all three succeed.
     */
    private suspend fun reloadLists() = coroutineScope {
        val friends = async { repo.friends() }
        val received = async { repo.receivedRequests() }
        val sent = async { repo.sentRequests() }
        _state.update { it.copy(friends = friends.await(), received = received.await(), sent = sent.await()) }
    }

    /**
     * Typing clears any earlier search error, including the minimum-length marker.
     */
    fun onQueryChange(query: String) = _state.update { it.copy(friendQuery = query, searchError = null) }

    /** Searches with the trimmed query (two characters at least); friends and the user himself are left out. */
    fun runSearch() {
        val query = _state.value.friendQuery.trim()
        if (query.length < 2) {
            _state.update { it.copy(searchError = "ERR_MIN_QUERY", searchResults = emptyList()) }
            return
        }
        viewModelScope.launch {
            _state.update { it.copy(searching = true, searchError = null) }
            try {
                val found = repo.searchUsers(query)
                val meId = graph.authRepository.cachedUser()?.id
                // The friends list used here is whatever was last loaded, so a stale list shows a
                // new friend as a stranger.
                val friendIds = _state.value.friends.map { it.id }.toSet()
                val others = found.filter { it.id != meId && it.id !in friendIds }
                _state.update {
                    it.copy(
                        searchResults = others,
                        lastSearchNoMatches = found.none { u -> u.id != meId },
                        lastSearchAllAlreadyFriends = others.isEmpty() && found.any { u -> u.id in friendIds },
                    )
                }
            } catch (e: Exception) {
                _state.update { it.copy(searchError = graph.authRepository.parseErrorMessage(e)) }
            }
            // searching is cleared after both the success and the error path.
            _state.update { it.copy(searching = false) }
        }
    }

    fun sendRequest(userId: String) = act {
        repo.sendRequest(userId)
        // The user is removed from the results at once, before the reload in act finishes, so the
        // row disappears right after a successful request.
        _state.update { s -> s.copy(searchResults = s.searchResults.filter { it.id != userId }) }
    }

    fun acceptRequest(req: FriendRequestDto) = act { repo.accept(req.id) }

    fun declineRequest(req: FriendRequestDto) = act { repo.decline(req.id) }

    /** Runs a request action, then reloads the lists; a failure is reported as a search error. */
    private fun act(block: suspend () -> Unit) {
        // Each call starts its own coroutine; concurrent actions are not queued or cancelled.
        viewModelScope.launch {
            try {
                block()
                reloadLists()
            } catch (e: Exception) {
                _state.update { it.copy(searchError = graph.authRepository.parseErrorMessage(e)) }
            }
        }
    }

    companion object {
        fun factory(graph: AppGraph): ViewModelProvider.Factory =
            object : ViewModelProvider.Factory {
                @Suppress("UNCHECKED_CAST")
                override fun <T : ViewModel> create(modelClass: Class<T>): T = SocialViewModel(graph) as T
            }
    }
}
