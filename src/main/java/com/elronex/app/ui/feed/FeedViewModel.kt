package com.elronex.app.ui.feed

import android.content.Context
import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.elronex.app.AppGraph
import com.elronex.app.data.FeedRepository
import com.elronex.app.data.LogbookRepository
import com.elronex.app.data.remote.dto.DiveLogDto
import com.elronex.app.data.remote.dto.FeedPostDto
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

data class FeedUiState(
    val loading: Boolean = true,
    val error: String? = null,
    val posts: List<FeedPostDto> = emptyList(),
    val meId: String? = null,
    val posting: Boolean = false,
)

class FeedViewModel(private val graph: AppGraph) : ViewModel() {
    private val repo = FeedRepository(graph)
    private val _state = MutableStateFlow(FeedUiState())
    val state: StateFlow<FeedUiState> = _state.asStateFlow()

    // The user's dives, for attaching one to a new post.
    private val _diveLogs = MutableStateFlow<List<DiveLogDto>>(emptyList())
    val diveLogs: StateFlow<List<DiveLogDto>> = _diveLogs.asStateFlow()
    private val _diveLogsLoading = MutableStateFlow(false)
    val diveLogsLoading: StateFlow<Boolean> = _diveLogsLoading.asStateFlow()
    private val _diveLogsLoadError = MutableStateFlow<String?>(null)
    val diveLogsLoadError: StateFlow<String?> = _diveLogsLoadError.asStateFlow()

    init {
        refresh()
    }

    fun refresh() {
        viewModelScope.launch {
            _state.update { it.copy(loading = true, error = null, meId = graph.authRepository.cachedUser()?.id) }
            try {
                val posts = repo.posts()
                _state.update { it.copy(posts = posts) }
            } catch (e: Exception) {
                _state.update { it.copy(error = graph.authRepository.parseErrorMessage(e)) }
            }
            _state.update { it.copy(loading = false) }
        }
    }

    fun loadDiveLogs() {
        viewModelScope.launch {
            _diveLogsLoading.value = true
            _diveLogsLoadError.value = null
            try {
                _diveLogs.value = LogbookRepository(graph).list(null)
            } catch (e: Exception) {
                _diveLogsLoadError.value = graph.authRepository.parseErrorMessage(e)
            }
            _diveLogsLoading.value = false
        }
    }

    /** Uploads the photos and creates the post; onDone runs after a success, a failure is reported as the error. */
    fun createPost(context: Context, text: String, photos: List<Uri>, diveLogId: String?, onDone: () -> Unit) {
        if (_state.value.posting) return
        act({ _state.update { it.copy(posting = true) } }, { _state.update { it.copy(posting = false) } }) {
            repo.createPost(context, text, photos, diveLogId)
            onDone()
        }
    }

    fun updatePost(id: String, text: String) = act { repo.updatePost(id, text) }

    fun deletePost(id: String) = act { repo.deletePost(id) }

    fun addComment(postId: String, text: String) {
        if (text.isBlank()) return
        act { repo.addComment(postId, text) }
    }

    /** Runs a change, then reloads the posts; a failure is shown as the feed's error. */
    private fun act(before: () -> Unit = {}, after: () -> Unit = {}, block: suspend () -> Unit) {
        viewModelScope.launch {
            before()
            try {
                block()
                _state.update { it.copy(posts = repo.posts(), error = null) }
            } catch (e: Exception) {
                _state.update { it.copy(error = graph.authRepository.parseErrorMessage(e)) }
            }
            after()
        }
    }

    companion object {
        fun factory(graph: AppGraph): ViewModelProvider.Factory =
            object : ViewModelProvider.Factory {
                @Suppress("UNCHECKED_CAST")
                override fun <T : ViewModel> create(modelClass: Class<T>): T = FeedViewModel(graph) as T
            }
    }
}
