package com.elronex.app.ui.auth

/** Login/register state: a request running, and the last error message to show. */
data class AuthUiState(
    val isLoading: Boolean = false,
    val error: String? = null,
)
