package com.elronex.app.ui.main

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.elronex.app.AppGraph
import com.elronex.app.data.local.setPreferDiverShell
import com.elronex.app.data.remote.dto.UserDto
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.dropWhile
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

/**
 * The signed-in session shared by the shell's destinations: the user (the stored copy first, then the
 * server's), the diver-shell preference, and "SESSION_EXPIRED" in bootError when the server refuses the session.
 */
class SessionViewModel(private val graph: AppGraph) : ViewModel() {
    private val auth get() = graph.authRepository
    private val _user = MutableStateFlow(runBlocking { auth.cachedUser() })
    val user: StateFlow<UserDto?> = _user.asStateFlow()
    val preferDiverShell: StateFlow<Boolean> =
        graph.tokenStore.preferDiverShellFlow.stateIn(viewModelScope, SharingStarted.Eagerly, false)
    private val _bootError = MutableStateFlow<String?>(null)
    val bootError: StateFlow<String?> = _bootError.asStateFlow()
    private val accessToken = graph.tokenStore.accessTokenFlow.stateIn(viewModelScope, SharingStarted.Eagerly, null)

    private var loggingOut = false

    init {
        refreshProfile()
        // AppGraph's refresher clears a session the server refuses during any call: its end is reported as a
        // refused profile load is. A logout clears it too, and is not reported.
        viewModelScope.launch {
            graph.tokenStore.accessTokenFlow.dropWhile { it.isNullOrBlank() }.first { it.isNullOrBlank() }
            if (!loggingOut) _bootError.value = "SESSION_EXPIRED"
        }
    }

    /** Reloads the user from the server; a refused session (see AppGraph's refresher) ends it. */
    fun refreshProfile() {
        viewModelScope.launch {
            runCatching { auth.me() }
                .onSuccess { _user.value = it }
                .onFailure { _bootError.value = it.message }
        }
    }

    suspend fun logout() {
        loggingOut = true
        auth.logout()
        _user.value = null
    }

    fun onUserUpdated(u: UserDto) {
        _user.value = u
    }

    fun setDisplayUser(u: UserDto) {
        _user.value = u
    }

    fun setPreferDiverShell(v: Boolean) {
        viewModelScope.launch { graph.tokenStore.setPreferDiverShell(v) }
    }

    fun getJwtToken(): String? = accessToken.value

    companion object {
        fun factory(graph: AppGraph): ViewModelProvider.Factory =
            object : ViewModelProvider.Factory {
                @Suppress("UNCHECKED_CAST")
                override fun <T : ViewModel> create(modelClass: Class<T>): T = SessionViewModel(graph) as T
            }
    }
}
