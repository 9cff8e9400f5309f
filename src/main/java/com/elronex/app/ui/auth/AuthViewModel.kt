/*
 * Drives the sign-in and sign-up screens. Each action launches a coroutine in viewModelScope, sets
 * a loading state and calls the repository. On failure it publishes the repository's parsed error
 * message and skips the callback. On success it resets the state to a fresh non-loading value and
 * runs the caller's callback; the sign-in paths also pass whether the cached user must change
 * password. Screens observe state and call clearError to dismiss a message.
 */
package com.elronex.app.ui.auth

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.elronex.app.AppGraph
import com.elronex.app.data.AuthRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class AuthViewModel(
    private val repo: AuthRepository,
) : ViewModel() {
    private val _state = MutableStateFlow(AuthUiState())
    val state: StateFlow<AuthUiState> = _state.asStateFlow()

    fun clearError() {
        // Keeps isLoading as it is and drops only the message, whereas the actions replace the
        // whole state.
        _state.value = _state.value.copy(error = null)
    }

    fun login(email: String, password: String, onSuccess: (mustChangePassword: Boolean) -> Unit) {
        viewModelScope.launch {
            // Replacing the whole state also clears any earlier error when a new attempt starts.
            _state.value = AuthUiState(isLoading = true)
            try {
                repo.login(email, password)
            } catch (e: Throwable) {
                // Any Throwable from the repository ends the attempt here, and return@launch keeps
                // onSuccess from running.
                _state.value = AuthUiState(isLoading = false, error = repo.parseErrorMessage(e))
                return@launch
            }
            // Read only after login returns. A null cached user counts as false, so the callback
            // always gets a plain Boolean.
            val must = repo.cachedUser()?.mustChangePassword == true
            _state.value = AuthUiState(isLoading = false)
            onSuccess(must)
        }
    }

    fun signInWithGoogle(
        idToken: String,
        email: String?,
        firstName: String?,
        lastName: String?,
        /** From "Sign up": after a successful sign-in, also request the Pro welcome. */
        fromRegistration: Boolean = false,
        onSuccess: (mustChangePassword: Boolean) -> Unit,
    ) {
        viewModelScope.launch {
            _state.value = AuthUiState(isLoading = true)
            try {
                repo.loginWithGoogle(idToken, email, firstName, lastName)
            } catch (e: Throwable) {
                _state.value = AuthUiState(isLoading = false, error = repo.parseErrorMessage(e))
                return@launch
            }
            // Runs only after a successful sign-in. Its failure is swallowed, so it never shows an
            // error or blocks onSuccess.
            if (fromRegistration) {
                try {
                    repo.requestPostRegistrationProWelcomeForNewAccount()
                } catch (_: Throwable) {
                }
            }
            val must = repo.cachedUser()?.mustChangePassword == true
            _state.value = AuthUiState(isLoading = false)
            onSuccess(must)
        }
    }

    /**
     * Same flow as signInWithGoogle, calling loginWithApple instead.
     */
    fun signInWithApple(
        idToken: String,
        email: String?,
        firstName: String?,
        lastName: String?,
        fromRegistration: Boolean = false,
        onSuccess: (mustChangePassword: Boolean) -> Unit,
    ) {
        viewModelScope.launch {
            _state.value = AuthUiState(isLoading = true)
            try {
                repo.loginWithApple(idToken, email, firstName, lastName)
            } catch (e: Throwable) {
                _state.value = AuthUiState(isLoading = false, error = repo.parseErrorMessage(e))
                return@launch
            }
            if (fromRegistration) {
                try {
                    repo.requestPostRegistrationProWelcomeForNewAccount()
                } catch (_: Throwable) {
                }
            }
            val must = repo.cachedUser()?.mustChangePassword == true
            _state.value = AuthUiState(isLoading = false)
            onSuccess(must)
        }
    }

    fun register(
        email: String,
        password: String,
        personalDataConsent: Boolean,
        onSuccess: () -> Unit,
    ) {
        viewModelScope.launch {
            _state.value = AuthUiState(isLoading = true)
            try {
                repo.register(email, password, personalDataConsent)
            } catch (e: Throwable) {
                _state.value = AuthUiState(isLoading = false, error = repo.parseErrorMessage(e))
                return@launch
            }
            // Unlike the sign-in paths, success reads no cached user and the callback takes no
            // arguments.
            _state.value = AuthUiState(isLoading = false)
            onSuccess()
        }
    }

    companion object {
        /**
         * Builds an AuthViewModel over the graph's authRepository whatever modelClass is asked
         * for, so the cast holds only when AuthViewModel is requested.
         */
        fun factory(graph: AppGraph): ViewModelProvider.Factory =
            object : ViewModelProvider.Factory {
                @Suppress("UNCHECKED_CAST")
                override fun <T : ViewModel> create(modelClass: Class<T>): T =
                    AuthViewModel(graph.authRepository) as T
            }
    }
}
